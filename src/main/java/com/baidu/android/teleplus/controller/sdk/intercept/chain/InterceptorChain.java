package com.baidu.android.teleplus.controller.sdk.intercept.chain;

import android.view.InputEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes an input event through its links in order. A link may stop the event (null), change it,
 * or make more events of it: the event then goes on through the links after it, and the made
 * events straight to the last link, so that one conversion does not feed another. The link added
 * with addLast (the sink) stays last; add puts a link before it.
 */
public class InterceptorChain {
    private final List<Interceptors.Interceptor> links = new ArrayList<Interceptors.Interceptor>();
    private final List<Runnable> posted = new ArrayList<Runnable>();
    private Interceptors.Interceptor last;
    private Object result;

    public void clear() {
        links.clear();
        last = null;
    }

    public void add(Interceptors.Interceptor link) {
        int at = last != null ? links.indexOf(last) : -1;
        links.add(at >= 0 ? at : links.size(), link);
        link.posted = posted;
    }

    public void addFirst(Interceptors.Interceptor link) {
        links.add(0, link);
        link.posted = posted;
    }

    public void addLast(Interceptors.Interceptor link) {
        links.add(link);
        link.posted = posted;
        last = link;
    }

    public void remove(Interceptors.Interceptor link) {
        links.remove(link);
    }

    /**
     * Runs the event through the chain; getResult then gives what the last link returned (for
     * several events, TRUE if any was consumed). Work that links posted runs at the end.
     */
    public void dispatch(InputEvent event) {
        try {
            result = run(0, event);
        } finally {
            List<Runnable> tasks = new ArrayList<Runnable>(posted);
            posted.clear();
            for (Runnable task : tasks) {
                task.run();
            }
        }
    }

    private Object run(int from, Object value) {
        for (int i = from; i < links.size() && value != null; i++) {
            value = links.get(i).process(value);
            if (value instanceof Object[]) {
                Object[] values = (Object[]) value;
                boolean consumed = false;
                for (int k = 0; k < values.length; k++) {
                    Object result = run(k == 0 ? i + 1 : links.size() - 1, values[k]);
                    consumed |= !Boolean.FALSE.equals(result);
                }
                return consumed;
            }
        }
        return value;
    }

    public Object getResult() {
        return result;
    }
}
