/*
 * Records app events by passing Statistics.recordEvent the application context from
 * TVGameApplication, a fixed event id and a value string. The methods take one of three shapes.
 * No-argument and boolean events send an empty or fixed value, pair events join two strings into
 * "[first][second]", and value events pass one string through unchanged. The logging pair and
 * value methods return early when any input is null or empty, so nothing is recorded or logged for
 * them; the later value methods and trackPadState do no such check. The class has no fields, so
 * calls share no state here and can come in any order, apart from whatever setup configures inside
 * Statistics.
 */
package com.baidu.tvgame.analytics;

import android.text.TextUtils;

import com.baidu.mobstat.Statistics;
import com.baidu.tvgame.R;
import com.baidu.tvgame.TVGameApplication;
import com.baidu.tvgame.debug.Logger;
import com.baidu.tvgame.device.AppConfig;

/**
 * Every method here is static and sends one fixed event id and a value string to
 * Statistics.recordEvent. Up to trackValueEvent010602, each call is also written to Logger.debug
 * under the same id. The methods after it call Statistics.recordEvent only, so they leave no debug
 * trace.
 */
public class EventTracker {

	/**
	 * Passes the channel from AppConfig to Statistics.setChannel, then the number 20 to
	 * Statistics.applySetting. Nothing else in this class calls this method, so the caller decides
	 * when it runs relative to the tracking methods.
	 */
	public static void setup() {
		// The channel is read from the AppConfig singleton when setup runs and handed to
		// Statistics before applySetting is called; this class keeps no copy of it.
		Statistics.setChannel(AppConfig.getInstance().getChannel());
		// The literal 20 is passed on as it stands; nothing in this class derives or changes it.
		Statistics.applySetting(20);
	}

	/**
	 * Success and failure reach Statistics.recordEvent under separate ids, 010001 and 010002, each
	 * with an empty value.
	 */
	public static void trackResult(boolean isSuccess) {
		if (isSuccess) {
			// The context comes from the static TVGameApplication.getApplication() on each call,
			// not from a parameter, so callers need no Context; every method here gets it the same
			// way.
			Statistics.recordEvent(TVGameApplication.getApplication(), "010001", "");

			// The log line carries the text "isSuccess" here and "noSuccess" below, while the
			// recorded value stays empty in both branches, so only the id tells the two outcomes
			// apart in Statistics.
			Logger.debug("010001", "isSuccess");
		} else {
			Statistics.recordEvent(TVGameApplication.getApplication(), "010002", "");

			Logger.debug("010002", "noSuccess");
		}
	}

	/**
	 * The value sent to Statistics.recordEvent is empty, while the debug log shows "1", so the two
	 * records differ. The same split holds for every no-argument event that also logs.
	 */
	public static void trackEvent010101() {
		Statistics.recordEvent(TVGameApplication.getApplication(), "010101", "");

		Logger.debug("010101", "1");
	}

	public static void trackEvent010103() {
		Statistics.recordEvent(TVGameApplication.getApplication(), "010103", "");

		Logger.debug("010103", "1");
	}

	public static void trackEvent010105() {
		Statistics.recordEvent(TVGameApplication.getApplication(), "010105", "");

		Logger.debug("010105", "1");
	}

	public static void trackEvent010107() {
		Statistics.recordEvent(TVGameApplication.getApplication(), "010107", "");

		Logger.debug("010107", "1");
	}

	public static void trackEvent010109() {
		Statistics.recordEvent(TVGameApplication.getApplication(), "010109", "");

		Logger.debug("010109", "1");
	}

	public static void trackEvent010111() {
		Statistics.recordEvent(TVGameApplication.getApplication(), "010111", "");

		Logger.debug("010111", "1");
	}

	/**
	 * Both strings must be non-empty: if either is null or "", the method returns before anything
	 * is recorded or logged. Otherwise itemName "Racing" and elementName "Poster" give the value
	 * "[Racing][Poster]". Inputs are joined as they are, so brackets inside them are not escaped
	 * and the result can hold extra ones.
	 */
	public static void trackPairEvent010118(String itemName, String elementName) {
		if (TextUtils.isEmpty(itemName) || TextUtils.isEmpty(elementName)) {
			return;
		}
		// The string is built once and used for both calls below, so unlike the no-argument events
		// the recorded value and the debug log line are identical and a log entry shows exactly
		// what was sent.
		String event = "[" + itemName + "][" + elementName + "]";

		Statistics.recordEvent(TVGameApplication.getApplication(), "010118", event);

		Logger.debug("010118", event);
	}

	public static void trackPairEvent010119(String itemName, String elementName) {
		if (TextUtils.isEmpty(itemName) || TextUtils.isEmpty(elementName)) {
			return;
		}
		String event = "[" + itemName + "][" + elementName + "]";

		Statistics.recordEvent(TVGameApplication.getApplication(), "010119", event);

		Logger.debug("010119", event);
	}

	/**
	 * The format matches the itemName/elementName pairs: gameName goes in the first bracket and id
	 * in the second, so swapping the arguments at a call site changes the value, for example
	 * "[Chess][42]" versus "[42][Chess]".
	 */
	public static void trackPairEvent010120(String gameName, String id) {
		if (TextUtils.isEmpty(gameName) || TextUtils.isEmpty(id)) {
			return;
		}
		String event = "[" + gameName + "][" + id + "]";

		Statistics.recordEvent(TVGameApplication.getApplication(), "010120", event);

		Logger.debug("010120", event);
	}

	public static void trackPairEvent010121(String gameName, String id) {
		// 010121 and 010123 repeat this body; among the pair methods only the id literal and
		// parameter names change, not the behaviour.
		if (TextUtils.isEmpty(gameName) || TextUtils.isEmpty(id)) {
			return;
		}
		String event = "[" + gameName + "][" + id + "]";

		Statistics.recordEvent(TVGameApplication.getApplication(), "010121", event);

		Logger.debug("010121", event);
	}

	public static void trackPairEvent010123(String gameName, String id) {
		if (TextUtils.isEmpty(gameName) || TextUtils.isEmpty(id)) {
			return;
		}
		String event = "[" + gameName + "][" + id + "]";

		Statistics.recordEvent(TVGameApplication.getApplication(), "010123", event);

		Logger.debug("010123", event);
	}

	public static void trackEvent010201() {
		Statistics.recordEvent(TVGameApplication.getApplication(), "010201", "");

		Logger.debug("010201", "1");
	}

	/**
	 * From here through 010228 the methods alternate between ids 010202–010214 and 010216–010228,
	 * each low id followed by the one 14 higher, for example 010203 then 010217 and 010214 then
	 * 010228; find a method by its id literal, not by its position.
	 */
	public static void trackEvent010202() {
		Statistics.recordEvent(TVGameApplication.getApplication(), "010202", "");

		Logger.debug("010202", "1");
	}

	public static void trackEvent010216() {
		Statistics.recordEvent(TVGameApplication.getApplication(), "010216", "");

		Logger.debug("010216", "1");
	}

	public static void trackEvent010203() {
		Statistics.recordEvent(TVGameApplication.getApplication(), "010203", "");

		Logger.debug("010203", "1");
	}

	public static void trackEvent010217() {
		Statistics.recordEvent(TVGameApplication.getApplication(), "010217", "");

		Logger.debug("010217", "1");
	}

	public static void trackEvent010204() {
		Statistics.recordEvent(TVGameApplication.getApplication(), "010204", "");

		Logger.debug("010204", "1");
	}

	public static void trackEvent010218() {
		Statistics.recordEvent(TVGameApplication.getApplication(), "010218", "");

		Logger.debug("010218", "1");
	}

	public static void trackEvent010205() {
		Statistics.recordEvent(TVGameApplication.getApplication(), "010205", "");

		Logger.debug("010205", "1");
	}

	public static void trackEvent010219() {
		Statistics.recordEvent(TVGameApplication.getApplication(), "010219", "");

		Logger.debug("010219", "1");
	}

	public static void trackEvent010206() {
		Statistics.recordEvent(TVGameApplication.getApplication(), "010206", "");

		Logger.debug("010206", "1");
	}

	public static void trackEvent010220() {
		Statistics.recordEvent(TVGameApplication.getApplication(), "010220", "");

		Logger.debug("010220", "1");
	}

	public static void trackEvent010207() {
		Statistics.recordEvent(TVGameApplication.getApplication(), "010207", "");

		Logger.debug("010207", "1");
	}

	public static void trackEvent010221() {
		Statistics.recordEvent(TVGameApplication.getApplication(), "010221", "");

		Logger.debug("010221", "1");
	}

	public static void trackEvent010208() {
		Statistics.recordEvent(TVGameApplication.getApplication(), "010208", "");

		Logger.debug("010208", "1");
	}

	public static void trackEvent010222() {
		Statistics.recordEvent(TVGameApplication.getApplication(), "010222", "");

		Logger.debug("010222", "1");
	}

	public static void trackEvent010209() {
		Statistics.recordEvent(TVGameApplication.getApplication(), "010209", "");

		Logger.debug("010209", "1");
	}

	public static void trackEvent010223() {
		Statistics.recordEvent(TVGameApplication.getApplication(), "010223", "");

		Logger.debug("010223", "1");
	}

	public static void trackEvent010210() {
		Statistics.recordEvent(TVGameApplication.getApplication(), "010210", "");

		Logger.debug("010210", "1");
	}

	public static void trackEvent010224() {
		Statistics.recordEvent(TVGameApplication.getApplication(), "010224", "");

		Logger.debug("010224", "1");
	}

	public static void trackEvent010211() {
		Statistics.recordEvent(TVGameApplication.getApplication(), "010211", "");

		Logger.debug("010211", "1");
	}

	public static void trackEvent010225() {
		Statistics.recordEvent(TVGameApplication.getApplication(), "010225", "");

		Logger.debug("010225", "1");
	}

	public static void trackEvent010212() {
		Statistics.recordEvent(TVGameApplication.getApplication(), "010212", "");

		Logger.debug("010212", "1");
	}

	public static void trackEvent010226() {
		Statistics.recordEvent(TVGameApplication.getApplication(), "010226", "");

		Logger.debug("010226", "1");
	}

	public static void trackEvent010213() {
		Statistics.recordEvent(TVGameApplication.getApplication(), "010213", "");

		Logger.debug("010213", "1");
	}

	public static void trackEvent010227() {
		Statistics.recordEvent(TVGameApplication.getApplication(), "010227", "");

		Logger.debug("010227", "1");
	}

	public static void trackEvent010214() {
		Statistics.recordEvent(TVGameApplication.getApplication(), "010214", "");

		Logger.debug("010214", "1");
	}

	public static void trackEvent010228() {
		Statistics.recordEvent(TVGameApplication.getApplication(), "010228", "");

		Logger.debug("010228", "1");
	}

	/**
	 * This method and the twelve after it, ids 010230 through 010242, share one body and differ
	 * only in the id literal, so a change to the format or the guard has to be made in all
	 * thirteen.
	 */
	public static void trackPairEvent010230(String itemName, String elementName) {
		if (TextUtils.isEmpty(itemName) || TextUtils.isEmpty(elementName)) {
			return;
		}
		String event = "[" + itemName + "][" + elementName + "]";

		Statistics.recordEvent(TVGameApplication.getApplication(), "010230", event);

		Logger.debug("010230", event);
	}

	public static void trackPairEvent010231(String itemName, String elementName) {
		if (TextUtils.isEmpty(itemName) || TextUtils.isEmpty(elementName)) {
			return;
		}
		String event = "[" + itemName + "][" + elementName + "]";

		Statistics.recordEvent(TVGameApplication.getApplication(), "010231", event);

		Logger.debug("010231", event);
	}

	public static void trackPairEvent010232(String itemName, String elementName) {
		if (TextUtils.isEmpty(itemName) || TextUtils.isEmpty(elementName)) {
			return;
		}
		String event = "[" + itemName + "][" + elementName + "]";

		Statistics.recordEvent(TVGameApplication.getApplication(), "010232", event);

		Logger.debug("010232", event);
	}

	public static void trackPairEvent010233(String itemName, String elementName) {
		if (TextUtils.isEmpty(itemName) || TextUtils.isEmpty(elementName)) {
			return;
		}
		String event = "[" + itemName + "][" + elementName + "]";

		Statistics.recordEvent(TVGameApplication.getApplication(), "010233", event);

		Logger.debug("010233", event);
	}

	public static void trackPairEvent010234(String itemName, String elementName) {
		if (TextUtils.isEmpty(itemName) || TextUtils.isEmpty(elementName)) {
			return;
		}
		String event = "[" + itemName + "][" + elementName + "]";

		Statistics.recordEvent(TVGameApplication.getApplication(), "010234", event);

		Logger.debug("010234", event);
	}

	public static void trackPairEvent010235(String itemName, String elementName) {
		if (TextUtils.isEmpty(itemName) || TextUtils.isEmpty(elementName)) {
			return;
		}
		String event = "[" + itemName + "][" + elementName + "]";

		Statistics.recordEvent(TVGameApplication.getApplication(), "010235", event);

		Logger.debug("010235", event);
	}

	public static void trackPairEvent010236(String itemName, String elementName) {
		if (TextUtils.isEmpty(itemName) || TextUtils.isEmpty(elementName)) {
			return;
		}
		String event = "[" + itemName + "][" + elementName + "]";

		Statistics.recordEvent(TVGameApplication.getApplication(), "010236", event);

		Logger.debug("010236", event);
	}

	public static void trackPairEvent010237(String itemName, String elementName) {
		if (TextUtils.isEmpty(itemName) || TextUtils.isEmpty(elementName)) {
			return;
		}
		String event = "[" + itemName + "][" + elementName + "]";

		Statistics.recordEvent(TVGameApplication.getApplication(), "010237", event);

		Logger.debug("010237", event);
	}

	public static void trackPairEvent010238(String itemName, String elementName) {
		if (TextUtils.isEmpty(itemName) || TextUtils.isEmpty(elementName)) {
			return;
		}
		String event = "[" + itemName + "][" + elementName + "]";

		Statistics.recordEvent(TVGameApplication.getApplication(), "010238", event);

		Logger.debug("010238", event);
	}

	public static void trackPairEvent010239(String itemName, String elementName) {
		if (TextUtils.isEmpty(itemName) || TextUtils.isEmpty(elementName)) {
			return;
		}
		String event = "[" + itemName + "][" + elementName + "]";

		Statistics.recordEvent(TVGameApplication.getApplication(), "010239", event);

		Logger.debug("010239", event);
	}

	public static void trackPairEvent010240(String itemName, String elementName) {
		if (TextUtils.isEmpty(itemName) || TextUtils.isEmpty(elementName)) {
			return;
		}
		String event = "[" + itemName + "][" + elementName + "]";

		Statistics.recordEvent(TVGameApplication.getApplication(), "010240", event);

		Logger.debug("010240", event);
	}

	public static void trackPairEvent010241(String itemName, String elementName) {
		if (TextUtils.isEmpty(itemName) || TextUtils.isEmpty(elementName)) {
			return;
		}
		String event = "[" + itemName + "][" + elementName + "]";

		Statistics.recordEvent(TVGameApplication.getApplication(), "010241", event);

		Logger.debug("010241", event);
	}

	public static void trackPairEvent010242(String itemName, String elementName) {
		if (TextUtils.isEmpty(itemName) || TextUtils.isEmpty(elementName)) {
			return;
		}
		String event = "[" + itemName + "][" + elementName + "]";

		Statistics.recordEvent(TVGameApplication.getApplication(), "010242", event);

		Logger.debug("010242", event);
	}

	/**
	 * A null or empty key is dropped before it reaches Statistics.recordEvent or the log. Any other
	 * key is sent as the whole value, without brackets.
	 */
	public static void trackValueEvent010302(String key) {
		if (TextUtils.isEmpty(key)) {
			return;
		}
		Statistics.recordEvent(TVGameApplication.getApplication(), "010302", key);

		Logger.debug("010302", key);
	}

	/**
	 * 010303 to 010305 repeat the bracketed pair format and the empty-input guard used for the
	 * 0101 and 0102 pairs.
	 */
	public static void trackPairEvent010303(String itemName, String elementName) {
		if (TextUtils.isEmpty(itemName) || TextUtils.isEmpty(elementName)) {
			return;
		}
		String event = "[" + itemName + "][" + elementName + "]";

		Statistics.recordEvent(TVGameApplication.getApplication(), "010303", event);

		Logger.debug("010303", event);
	}

	public static void trackPairEvent010304(String itemName, String elementName) {
		if (TextUtils.isEmpty(itemName) || TextUtils.isEmpty(elementName)) {
			return;
		}
		String event = "[" + itemName + "][" + elementName + "]";

		Statistics.recordEvent(TVGameApplication.getApplication(), "010304", event);

		Logger.debug("010304", event);
	}

	public static void trackPairEvent010305(String itemName, String elementName) {
		if (TextUtils.isEmpty(itemName) || TextUtils.isEmpty(elementName)) {
			return;
		}
		String event = "[" + itemName + "][" + elementName + "]";

		Statistics.recordEvent(TVGameApplication.getApplication(), "010305", event);

		Logger.debug("010305", event);
	}

	public static void trackEvent010401() {
		Statistics.recordEvent(TVGameApplication.getApplication(), "010401", "");

		Logger.debug("010401", "1");
	}

	public static void trackEvent010402() {
		Statistics.recordEvent(TVGameApplication.getApplication(), "010402", "");

		Logger.debug("010402", "1");
	}

	/**
	 * favoriteAction is recorded and logged unchanged as the whole value; a null or empty action
	 * is dropped, as in trackValueEvent010302.
	 */
	public static void trackValueEvent010403(String favoriteAction) {
		if (TextUtils.isEmpty(favoriteAction)) {
			return;
		}
		Statistics.recordEvent(TVGameApplication.getApplication(), "010403", favoriteAction);

		Logger.debug("010403", favoriteAction);
	}

	public static void trackEvent010404() {
		Statistics.recordEvent(TVGameApplication.getApplication(), "010404", "");

		Logger.debug("010404", "1");
	}

	/**
	 * Any non-empty connectionState is sent verbatim, with no check against a fixed set of states;
	 * null or empty records nothing.
	 */
	public static void trackValueEvent010405(String connectionState) {
		if (TextUtils.isEmpty(connectionState)) {
			return;
		}
		Statistics.recordEvent(TVGameApplication.getApplication(), "010405", connectionState);

		Logger.debug("010405", connectionState);
	}

	/**
	 * Here elementName fills the first bracket and curPage the second, giving "[Play][Home]" for
	 * elementName "Play" and curPage "Home".
	 */
	public static void trackPairEvent010409(String elementName, String curPage) {
		if (TextUtils.isEmpty(elementName) || TextUtils.isEmpty(curPage)) {
			return;
		}
		String event = "[" + elementName + "][" + curPage + "]";

		Statistics.recordEvent(TVGameApplication.getApplication(), "010409", event);

		Logger.debug("010409", event);
	}

	public static void trackEvent010501() {
		Statistics.recordEvent(TVGameApplication.getApplication(), "010501", "");

		Logger.debug("010501", "1");
	}

	public static void trackEvent010502() {
		Statistics.recordEvent(TVGameApplication.getApplication(), "010502", "");

		Logger.debug("010502", "1");
	}

	public static void trackEvent010503() {
		Statistics.recordEvent(TVGameApplication.getApplication(), "010503", "");

		Logger.debug("010503", "1");
	}

	public static void trackEvent010504() {
		Statistics.recordEvent(TVGameApplication.getApplication(), "010504", "");

		Logger.debug("010504", "1");
	}

	/**
	 * localGame is sent whole when non-empty; an empty string or null records and logs nothing.
	 */
	public static void trackValueEvent010505(String localGame) {
		if (TextUtils.isEmpty(localGame)) {
			return;
		}
		Statistics.recordEvent(TVGameApplication.getApplication(), "010505", localGame);

		Logger.debug("010505", localGame);
	}

	public static void trackEvent010507() {
		Statistics.recordEvent(TVGameApplication.getApplication(), "010507", "");

		Logger.debug("010507", "1");
	}

	public static void trackEvent010508() {
		Statistics.recordEvent(TVGameApplication.getApplication(), "010508", "");

		Logger.debug("010508", "1");
	}

	public static void trackEvent010509() {
		Statistics.recordEvent(TVGameApplication.getApplication(), "010509", "");

		Logger.debug("010509", "1");
	}

	public static void trackEvent010511() {
		Statistics.recordEvent(TVGameApplication.getApplication(), "010511", "");

		Logger.debug("010511", "1");
	}

	public static void trackEvent010512() {
		Statistics.recordEvent(TVGameApplication.getApplication(), "010512", "");

		Logger.debug("010512", "1");
	}

	public static void trackEvent010601() {
		Statistics.recordEvent(TVGameApplication.getApplication(), "010601", "");

		Logger.debug("010601", "1");
	}

	/**
	 * The URL is passed on as it is, without trimming or encoding, and appears in full in the
	 * debug log as well.
	 */
	public static void trackValueEvent010602(String webUrl) {
		if (TextUtils.isEmpty(webUrl)) {
			return;
		}
		Statistics.recordEvent(TVGameApplication.getApplication(), "010602", webUrl);

		Logger.debug("010602", webUrl);
	}

	/**
	 * From here on, methods call Statistics.recordEvent only and write no debug log.
	 */
	public static void trackEvent010603() {
		Statistics.recordEvent(TVGameApplication.getApplication(), "010603", "");
	}

	/**
	 * The only event here whose value is a fixed non-empty literal, "yes", rather than an empty
	 * string or a caller's input.
	 */
	public static void trackEventYes010604() {
		Statistics.recordEvent(TVGameApplication.getApplication(), "010604", "yes");
	}

	/**
	 * Ids 011101 to 011103 send an empty value; their place between 010604 and 010124 does not
	 * follow numeric order.
	 */
	public static void trackEvent011101() {
		Statistics.recordEvent(TVGameApplication.getApplication(), "011101", "");
	}

	public static void trackEvent011102() {
		Statistics.recordEvent(TVGameApplication.getApplication(), "011102", "");
	}

	public static void trackEvent011103() {
		Statistics.recordEvent(TVGameApplication.getApplication(), "011103", "");
	}

	/**
	 * These ids continue the 0101 series numerically, yet they sit after 011103 and write no debug
	 * log, unlike 010101 to 010123.
	 */
	public static void trackEvent010124() {
		Statistics.recordEvent(TVGameApplication.getApplication(), "010124", "");
	}

	public static void trackEvent010125() {
		Statistics.recordEvent(TVGameApplication.getApplication(), "010125", "");
	}

	public static void trackEvent010126() {
		Statistics.recordEvent(TVGameApplication.getApplication(), "010126", "");
	}

	public static void trackEvent010127() {
		Statistics.recordEvent(TVGameApplication.getApplication(), "010127", "");
	}

	/**
	 * Unlike the guarded value events above, key is passed to Statistics.recordEvent unchanged, so a
	 * null or empty key reaches it. The same holds for 010129, 010130, 010518 and 010526.
	 */
	public static void trackValueEvent010128(String key) {
		Statistics.recordEvent(TVGameApplication.getApplication(), "010128", key);
	}

	public static void trackValueEvent010129(String key) {
		Statistics.recordEvent(TVGameApplication.getApplication(), "010129", key);
	}

	public static void trackValueEvent010130(String key) {
		Statistics.recordEvent(TVGameApplication.getApplication(), "010130", key);
	}

	/**
	 * Ids 010514 to 010520 record an empty value with no log; among them only 010518 takes a
	 * caller's key.
	 */
	public static void trackEvent010514() {
		Statistics.recordEvent(TVGameApplication.getApplication(), "010514", "");
	}

	public static void trackEvent010515() {
		Statistics.recordEvent(TVGameApplication.getApplication(), "010515", "");
	}

	public static void trackEvent010516() {
		Statistics.recordEvent(TVGameApplication.getApplication(), "010516", "");
	}

	public static void trackEvent010517() {
		Statistics.recordEvent(TVGameApplication.getApplication(), "010517", "");
	}

	public static void trackValueEvent010518(String key) {
		Statistics.recordEvent(TVGameApplication.getApplication(), "010518", key);
	}

	public static void trackEvent010519() {
		Statistics.recordEvent(TVGameApplication.getApplication(), "010519", "");
	}

	public static void trackEvent010520() {
		Statistics.recordEvent(TVGameApplication.getApplication(), "010520", "");
	}

	/**
	 * The pad event goes out under id 010521, and unlike the other value methods it builds a
	 * labelled text from three inputs instead of a bracketed pair; no debug log follows.
	 */
	public static void trackPadState(String playerName, String pid, String state) {
		String name;

		// Only null is replaced, by the gamepad_unknown_pad string resource, which is looked up
		// through the application's resources on each call; an empty playerName is kept and yields
		// "name:  verify: ..." with two spaces.
		if (playerName == null) {
			name = TVGameApplication.getApplication().getResources().getString(R.string.gamepad_unknown_pad);
		} else {
			name = playerName;
		}

		// pid and state are not checked, so a null one appears as the text "null". For example
		// playerName "P1", pid "7" and state "true" give "name: P1 verify: 7 setted: true".
		String event = "name: " + name + " verify: " + pid + " setted: " + state;

		Statistics.recordEvent(TVGameApplication.getApplication(), "010521", event);

	}

	public static void trackEvent010522() {
		Statistics.recordEvent(TVGameApplication.getApplication(), "010522", "");
	}

	public static void trackEvent010523() {
		Statistics.recordEvent(TVGameApplication.getApplication(), "010523", "");
	}

	public static void trackEvent010524() {
		Statistics.recordEvent(TVGameApplication.getApplication(), "010524", "");
	}

	public static void trackEvent010525() {
		Statistics.recordEvent(TVGameApplication.getApplication(), "010525", "");
	}

	public static void trackValueEvent010526(String key) {
		Statistics.recordEvent(TVGameApplication.getApplication(), "010526", key);
	}

	/**
	 * Id 011002 belongs to neither the 0105 nor the 0111 series recorded above; like them it sends
	 * an empty value and logs nothing.
	 */
	public static void trackEvent011002() {
		Statistics.recordEvent(TVGameApplication.getApplication(), "011002", "");
	}

}
