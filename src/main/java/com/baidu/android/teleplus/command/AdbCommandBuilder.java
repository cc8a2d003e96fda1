/*
 * Collects adb-style command strings into a linked queue of ShellCommand objects and runs them one
 * at a time on an AdbService. Each builder method turns an operation into a command line and
 * appends it. commit() starts the first node, and each command's completion callback starts the
 * next, so commands never overlap. The result and error handlers held in options are read as each
 * command starts. cancel() or a closed connection stops the chain before the next command, and no
 * command may be added after commit.
 */
package com.baidu.android.teleplus.command;

import android.content.Intent;
import android.text.TextUtils;

import com.baidu.android.teleplus.shell.ShellCommand;
import com.baidu.android.teleplus.shell.ShellCommandFactory;
import com.baidu.android.teleplus.connection.AdbCommands;
import com.baidu.android.teleplus.device.ExecResult;
import com.baidu.android.teleplus.util.ByteUtils;
import com.baidu.android.teleplus.util.Logger;

class AdbCommandBuilder implements AdbCommands {

    /**
     * Doubly linked queue entry; append() links previous and next so they stay consistent with
     * head and tail.
     */
    static final class Node {
        Node previous;
        Node next;
        ShellCommand command;
    }

    final AdbService connection;
    /**
     * Holds the result and error handlers; runNode copies them onto each command when it starts,
     * so a handler set after commit still reaches commands that have not started yet.
     */
    final ShellCommand.OutputHandler options;

    /**
     * head and tail are both null until the first append; count is the number of queued commands
     * and alone decides isEmpty().
     */
    Node head;
    Node tail;
    int count;

    /**
     * committed is set once by commit() and makes any later append or commit throw; cancelled is
     * only read before each command starts.
     */
    boolean committed;
    boolean cancelled;

    /**
     * @param connection the service the commands run on
     */
    public AdbCommandBuilder(AdbService connection) {
        this.connection = connection;
        options = new ShellCommand.OutputHandler();
    }

    /**
     * Adds the command at the tail in constant time; throws IllegalStateException once commit()
     * has run.
     */
    private void append(ShellCommand command) {
        checkNotCommitted();
        Node node = new Node();
        node.command = command;
        if (head == null) {
            head = tail = node;
        } else {
            node.previous = tail;
            tail.next = node;
            tail = node;
        }
        count++;
    }

    /**
     * Configures and executes one command and chains to the next through its completion callback.
     * index is the command's 0-based position, so the third queued command runs with index 2. A
     * null node is what follows the tail and ends the chain.
     */
    private void runNode(final Node node, final int index) {
        // Checked before every command, so cancel() or a closed connection stops the chain here
        // and the remaining queued commands never run.
        if (isCancelled() || !connection.isOpen()) {
            Logger.error("service is disconnected.");
            return;
        }
        if (node == null) {
            return;
        }
        ShellCommand command = node.command;
        if (command == null) {
            return;
        }
        command.setIndex(index);
        command.setBuilder(this);
        command.setPort(connection.getPort());
        // Handlers are read at this moment, not when commit() was called.
        command.setErrorHandler(options.errorHandler);
        command.setResultHandler(options.resultHandler);
        // runs the next queued command once this one has finished
        command.setCompletionCallback(new ShellCommand.CompletionCallback() {

            @Override
            public void onComplete() {
                runNode(node.next, index + 1);
            }
        });
        command.execute();
    }

    private void checkNotCommitted() {
        if (committed) {
            throw new IllegalStateException("commit already called");
        }
    }

    @Override
    public AdbCommands addCommand(String command) {
        // Each command string gets its own factory, and the command it creates is queued; returns
        // this for chaining.
        ShellCommandFactory factory = new ShellCommandFactory(command);
        append(factory.create());
        return this;
    }

    @Override
    public boolean isEmpty() {
        return count == 0;
    }

    @Override
    public void cancel() {
        // Only sets the flag: a command that is already executing keeps running, and the check in
        // runNode stops the chain before the next one.
        this.cancelled = true;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public AdbCommands install(String path) {
        // adb shell pm install -r /sdcard/test.apk
        return addCommand("adb shell pm install -r " + path);
    }

    @Override
    public AdbCommands uninstall(String pkg) {
        return addCommand("adb shell pm uninstall " + pkg);
    }

    @Override
    public AdbCommands listPackages(String pkg) {
        return addCommand("adb shell pm list packages " + pkg);
    }

    @Override
    public AdbCommands push(String path, String target) {
        // Null or empty arguments are rejected before anything is queued, with a
        // NullPointerException even for an empty string.
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(target)) {
            throw new NullPointerException("Invalid path=" + path + ", target=" + target);
        }
        return addCommand("adb push " + path + " " + target);
    }

    @Override
    public AdbCommands removeDirectory(String path) {
        return addCommand("adb shell rm -r " + path);
    }

    @Override
    public AdbCommands listDirectory(String path) {
        return addCommand("adb shell ls " + path);
    }

    @Override
    public AdbCommands startActivity(Intent intent) {
        // Only the intent's action and component reach the command line; see
        // ByteUtils.intentToArgs.
        return addCommand("adb shell am start " + ByteUtils.intentToArgs(intent));
    }

    @Override
    public AdbCommands startService(Intent intent) {
        return addCommand("adb shell am startservice --user 0 " + ByteUtils.intentToArgs(intent));
    }

    @Override
    public AdbCommands inputText(String text) {
        return addCommand("adb shell input text " + text);
    }

    /**
     * Can run only once; an empty builder is still marked committed but executes nothing.
     */
    @Override
    public void commit() {
        checkNotCommitted();
        committed = true;

        if (!isEmpty()) {
            runNode(head, 0);
        }
    }

    @Override
    public AdbCommands keyEvent(int kcode) {
        return addCommand("adb shell input keyevent " + kcode);
    }

    /**
     * Only allowed on an empty builder: it queues the logcat command and commits at once, so the
     * builder cannot be used afterwards. Called after commit(), addCommand throws
     * IllegalStateException.
     */
    @Override
    public void logcat2() {
        if (!isEmpty()) {
            throw new IllegalStateException("logcat() is uniqued.");
        }
        addCommand("adb logcat -v time").commit();
    }

    @Override
    public AdbCommands broadcast(Intent intent) {
        return addCommand("adb shell am broadcast " + ByteUtils.intentToArgs(intent));
    }

    @Override
    public AdbCommands sendEvent(String event) {
        return addCommand("adb shell sendevent " + event);
    }

    @Override
    public AdbCommands dumpActivityTop() {
        return addCommand("adb shell dumpsys activity top");
    }

    /**
     * Same rule as logcat2: requires an empty builder and commits immediately.
     */
    @Override
    public void reboot2() {
        if (!isEmpty()) {
            throw new IllegalStateException("reboot() is uniqued.");
        }
        addCommand("adb reboot").commit();
    }

    @Override
    public AdbCommands setResultHandler(ExecResult.ExecCallback cb) {
        options.resultHandler = cb;
        return this;
    }

    @Override
    public AdbCommands setErrorHandler(ExecResult.ErrorHandler handler) {
        options.errorHandler = handler;
        return this;
    }
}
