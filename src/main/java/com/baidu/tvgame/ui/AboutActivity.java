/*
 * Shows two server-provided agreement texts in an overlay layer above the about screen. A button
 * click checks the network, opens the layer in its loading state through showProtocol, and runs a
 * ServiceAgreementTask for that agreement's key. The task's listener then either calls
 * showProtocol again with the first result's title and HTML content, or closes the layer. Open
 * layers are kept in sublayerStack, which back presses unwind through closeTopLayer. The buttons
 * stop taking focus while a layer is open and get it back, with focus returning to the button that
 * opened it, once the stack is empty.
 */
package com.baidu.tvgame.ui;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.tvgame.R;
import com.baidu.tvgame.TVGameApplication;
import com.baidu.tvgame.analytics.EventTracker;
import com.baidu.tvgame.debug.Logger;
import com.baidu.tvgame.device.NetworkUtils;
import com.baidu.tvgame.protocol.HttpListener;
import com.baidu.tvgame.protocol.data.ServiceAgreementResult;
import com.baidu.tvgame.protocol.impl.ServiceAgreementTask;
import com.baidu.tvgame.ui.utils.TVToast;
import com.baidu.tvgame.ui.widget.AnimatableItem;
import com.baidu.tvgame.ui.widget.SubLayerLayout;

import java.util.Stack;

/**
 * 关于我们的Activity
 */
public class AboutActivity extends BaseActivity {

    private static final String TAG = "AboutActivity";

    private Button userProtocolButton;

    private Button legalProtocolButton;

    private View rootView;

    /**
     * Holds the attached overlay layers, newest on top. The only push is guarded by contains and
     * always pushes protocolLayer, so the stack holds at most one entry.
     */
    private Stack<AnimatableItem> sublayerStack = new Stack<AnimatableItem>();

    /**
     * Inflated on first use and then reused for both agreements, so opening the second agreement
     * refills the same views.
     */
    private SubLayerLayout protocolLayer;

    /**
     * The button that last opened the layer; it regains focus only when closeTopLayer empties the
     * stack.
     */
    private View lastFocusedView;


    /**
     * Created on the first click and reused by later clicks, and its execute is called again on
     * each click.
     */
    private ServiceAgreementTask userProtocolRequest;

    private ServiceAgreementTask legalProtocolRequest;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventTracker.trackEvent010509();
        setContentView(R.layout.activity_about);

        userProtocolButton = (Button) findViewById(R.id.about_user_protocol_btn);
        legalProtocolButton = (Button) findViewById(R.id.about_legal_protocol_btn);
        rootView = findViewById(R.id.root_view);
        userProtocolButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // This is recorded even when offline, but it is read only when a layer closes.
                lastFocusedView = userProtocolButton;
                EventTracker.trackEvent010511();
                // When offline, only a toast is shown: no layer opens and no request starts.
                if (!NetworkUtils.isNetworkAvailable(TVGameApplication
                        .getApplication())) {
                    TVToast.show(TVGameApplication.getApplication()
                            .getString(R.string.network_exception_tips), TVToast.Gravity.BOTTOM_SIDE,
                            TVToast.AnimType.BOTTOM_IN_OUT);
                } else {
                    // Null title and content hide the text views and the true flag shows the
                    // progress bar, so the layer is visible while the request runs. The listener
                    // later fills it with a second call.
                    showProtocol(null, null, true);
                    if (userProtocolRequest == null) {
                        userProtocolRequest = new ServiceAgreementTask(
                                userProtocolListener, "tv_service_agreement");
                    }
                    userProtocolRequest.execute();
                }
            }
        });
        legalProtocolButton
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        lastFocusedView = legalProtocolButton;
                        EventTracker.trackEvent010512();
                        if (!NetworkUtils.isNetworkAvailable(TVGameApplication
                                .getApplication())) {
                            TVToast.show(TVGameApplication
                                    .getApplication().getString(
                                            R.string.network_exception_tips), TVToast.Gravity.BOTTOM_SIDE,
                                    TVToast.AnimType.BOTTOM_IN_OUT);
                        } else {
                            showProtocol(null, null, true);
                            if (legalProtocolRequest == null) {
                                legalProtocolRequest = new ServiceAgreementTask(
                                        legalProtocolListener,
                                        "tv_disclaimer");
                            }
                            legalProtocolRequest.execute();

                        }
                    }
                });
    }

    /**
     * Each task's listener is cleared before it is cancelled, so the task no longer holds this
     * activity's callbacks, which touch its views.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (legalProtocolRequest != null) {
            legalProtocolRequest.setListener(null);
            legalProtocolRequest.cancel();
            legalProtocolRequest = null;
        }
        if (userProtocolRequest != null) {
            userProtocolRequest.setListener(null);
            userProtocolRequest.cancel();
            legalProtocolRequest = null;
        }
    }

    @Override
    public void onBackPressed() {
        Logger.logEnter();
        if (!closeTopLayer()) {
            super.onBackPressed();
        }
    }

    /**
     * Pops the top overlay layer. Only when that item reports isShowing is it detached with the
     * out animation and the back press consumed; otherwise this returns false. Focus goes back to
     * the opening button only when no layers remain.
     */
    private boolean closeTopLayer() {
        if (!sublayerStack.isEmpty()) {
            // The item is popped before the isShowing check. A layer that is no longer showing
            // therefore leaves the stack without being detached, and the same back press falls
            // through to the default handling.
            AnimatableItem item = sublayerStack.pop();
            if (item.isShowing()) {
                item.detach(this, AnimationUtils.loadAnimation(this,
                        R.anim.sublayer_anim_out), null);
                if (sublayerStack.isEmpty() && lastFocusedView != null) {
                    setButtonsFocusable(true);
                    lastFocusedView.requestFocus();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Each outcome ends either with the text shown or with the loading layer closed, which also
     * restores button focus when the stack empties.
     */
    private HttpListener<ServiceAgreementResult> userProtocolListener = new HttpListener<ServiceAgreementResult>() {

        @Override
        public void onError(HttpError error) {
            Logger.debug(TAG, "error:" + error);
            // Only ERROR_NETWORK raises a toast. Any other error, or a null one, closes the layer
            // silently.
            if (error != null && error.equals(HttpError.ERROR_NETWORK)) {
                TVToast.show(TVGameApplication.getApplication().getString(
                        R.string.network_exception_tips), TVToast.Gravity.BOTTOM_SIDE, TVToast.AnimType.BOTTOM_IN_OUT);
            }
            closeTopLayer();
        }

        @Override
        public void onSuccess(ServiceAgreementResult result) {
            // A missing or empty data list is handled like a failure. Otherwise only the first
            // entry is shown and any others are ignored.
            if (result == null || result.data == null || result.data.size() <= 0) {
                closeTopLayer();
                return;
            }
            String title = result.data.get(0).title;
            String content = result.data.get(0).content;
            Logger.debug(TAG, "title:" + title + "\n content:" + content);
            // Because the layer is already shown from the loading call, this call only hides the
            // progress bar and fills the text. It does not attach or push the layer again.
            showProtocol(title, content, false);
        }
    };

    /**
     * Mirrors userProtocolListener for the disclaimer request: a network error gives a toast,
     * empty data closes the layer, and otherwise the first entry is shown.
     */
    private HttpListener<ServiceAgreementResult> legalProtocolListener = new HttpListener<ServiceAgreementResult>() {

        @Override
        public void onError(HttpError error) {
            Logger.debug(TAG, "error:" + error);
            if (error != null && error.equals(HttpError.ERROR_NETWORK)) {
                TVToast.show(TVGameApplication.getApplication().getString(
                        R.string.network_exception_tips), TVToast.Gravity.BOTTOM_SIDE, TVToast.AnimType.BOTTOM_IN_OUT);
            }
            closeTopLayer();
        }

        @Override
        public void onSuccess(ServiceAgreementResult result) {
            if (result == null || result.data == null || result.data.size() <= 0) {
                closeTopLayer();
                return;
            }
            String title = result.data.get(0).title;
            String content = result.data.get(0).content;
            Logger.debug(TAG, "title:" + title + "\n content:" + content);
            showProtocol(title, content, false);
        }
    };

    /**
     * Used twice per click: first with nulls and loading true, then with the fetched text and
     * loading false. The progress bar follows the loading flag on its own, independent of whether
     * the text is shown.
     */
    private void showProtocol(String title, String content, boolean loading) {
        Logger.logEnter();
        if (protocolLayer == null) {
            protocolLayer = (SubLayerLayout) LayoutInflater.from(this).inflate(
                    R.layout.about_protocol, null);
        }
        View progressView = protocolLayer.findViewById(R.id.progressbar);
        if (loading) {
            progressView.setVisibility(View.VISIBLE);
        } else {
            progressView.setVisibility(View.GONE);
        }

        TextView titleTextView = (TextView) protocolLayer
                .findViewById(R.id.about_pop_title);
        TextView contentTextView = (TextView) protocolLayer
                .findViewById(R.id.about_protocol);
        ScrollView scrollView = (ScrollView) protocolLayer
                .findViewById(R.id.scrollView);
        // Both strings must be non-empty. For example, a non-empty title with empty content hides
        // both views. The content is parsed as HTML.
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(content)) {
            titleTextView.setVisibility(View.VISIBLE);
            contentTextView.setVisibility(View.VISIBLE);
            titleTextView.setText(title);
            contentTextView.setText(Html.fromHtml(content));
            // Scrolling back to the top keeps the reused layer from opening at the previous
            // agreement's scroll position.
            scrollView.scrollTo(0, 0);
        } else {
            titleTextView.setVisibility(View.GONE);
            contentTextView.setVisibility(View.GONE);
        }

        // The check keeps a second call (loading, then loaded) from attaching or pushing the layer
        // twice. While the screen is stopped its window is hidden and the layer is not shown, so
        // a layer still in the stack is attached again but not pushed a second time.
        if (!protocolLayer.isShown()) {
            // The layer is attached to rootView's parent, so it sits beside the screen content
            // rather than inside rootView.
            protocolLayer.attachTo(this, rootView.getParent(),
                    AnimationUtils.loadAnimation(this, R.anim.sublayer_anim_in),
                    null);
            if (!sublayerStack.contains(protocolLayer)) {
                sublayerStack.push(protocolLayer);
            }
            // Making the buttons unfocusable keeps D-pad focus inside the layer. closeTopLayer
            // restores them.
            setButtonsFocusable(false);
        }
    }

    /**
     * Both buttons are always switched together, because either one can open the shared layer.
     */
    private void setButtonsFocusable(boolean focusable) {
        userProtocolButton.setFocusable(focusable);
        legalProtocolButton.setFocusable(focusable);
    }
}
