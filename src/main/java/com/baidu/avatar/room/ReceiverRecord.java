/*
 * Receiver entry holding only the intent filters ManifestParser collects for it.
 */
package com.baidu.avatar.room;

public final class ReceiverRecord extends ComponentRecord {
}
