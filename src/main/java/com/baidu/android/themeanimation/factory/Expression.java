/*
 * Evaluates a variable's expression in two stages. evaluate first substitutes each #name from
 * SettingsStore, then a recursive-descent parser (sum, product, factor) reads the spaceless text
 * from rest, with each step consuming what it reads. The result is the number only when parsing
 * succeeds and uses up all of rest, so "3abc" comes back as text. Otherwise the substituted text,
 * spaces kept, is returned.
 */
package com.baidu.android.themeanimation.factory;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A variable's expression: each #name is replaced by that variable's value in SettingsStore (an
 * unset one by nothing), then whole-number arithmetic (+ - * / and brackets) is worked out.
 * Text that is not arithmetic comes back as replaced.
 */
public class Expression {

    private static final Pattern VARIABLE = Pattern.compile("#([\\w.]+)");

    private final String text;
    private String rest;

    public Expression(String text) {
        this.text = text;
    }

    public String evaluate() {
        Matcher m = VARIABLE.matcher(text);
        StringBuffer replaced = new StringBuffer();
        while (m.find()) {
            Object value = SettingsStore.getInstance().get(m.group(1));
            m.appendReplacement(replaced, Matcher.quoteReplacement(value == null ? "" : value.toString()));
        }
        m.appendTail(replaced);
        // Spaces are stripped only for parsing: with a set to 3, "#a + 2" becomes "3+2" and gives
        // "5".
        rest = replaced.toString().replace(" ", "");
        // Any RuntimeException, such as a missing digit, an unmatched bracket or division by zero,
        // means the text is not arithmetic.
        try {
            long result = sum();
            if (rest.isEmpty()) {
                return String.valueOf(result);
            }
        } catch (RuntimeException e) {
            // not arithmetic
        }
        return replaced.toString();
    }

    private long sum() {
        long value = product();
        while (rest.startsWith("+") || rest.startsWith("-")) {
            char op = take();
            value = op == '+' ? value + product() : value - product();
        }
        return value;
    }

    private long product() {
        long value = factor();
        while (rest.startsWith("*") || rest.startsWith("/")) {
            char op = take();
            // Long division truncates toward zero, so 7/2 gives 3 and -7/2 gives -3.
            value = op == '*' ? value * factor() : value / factor();
        }
        return value;
    }

    private long factor() {
        // Unary minus recurses, so "--3" reads as 3.
        if (rest.startsWith("-")) {
            take();
            return -factor();
        }
        if (rest.startsWith("(")) {
            take();
            long value = sum();
            if (take() != ')') {
                throw new IllegalArgumentException(text);
            }
            return value;
        }
        int end = 0;
        while (end < rest.length() && Character.isDigit(rest.charAt(end))) {
            end++;
        }
        long value = Long.parseLong(rest.substring(0, end));
        rest = rest.substring(end);
        return value;
    }

    private char take() {
        char c = rest.charAt(0);
        rest = rest.substring(1);
        return c;
    }
}
