/*
 * Draws a gamepad diagram that lights up the buttons held on a connected pad, and lets the user
 * record a custom key mapping one slot at a time. Key events arrive through gamepadInputListener
 * and follow one of two paths. In test mode, held buttons collect in pressedEvents and are drawn
 * as stacked images, while a handler-driven guide blinks through the slots. In setting mode, each
 * key-down goes through handleSetupKey and recordKeyMapping, which fill keyMap in keyValueArray
 * order and save it through GamepadKeymapManager once every slot is filled. settingMode,
 * keymapIndex, settingDevice and successEvents are reset together whenever setting ends or the pad
 * count drops to zero.
 */
package com.baidu.tvgame.ui;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.android.teleplus.controller.sdk.StateEvent;
import com.baidu.android.teleplus.controller.sdk.intercept.IInputEventListener;
import com.baidu.tvgame.GamepadKeymapManager;
import com.baidu.tvgame.R;
import com.baidu.tvgame.TVGameApplication;
import com.baidu.tvgame.analytics.EventTracker;
import com.baidu.tvgame.debug.Logger;
import com.baidu.tvgame.device.InstrumentationMgr;
import com.baidu.tvgame.ui.utils.MetroDialog;
import com.baidu.tvgame.ui.utils.TVToast;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides input and gamepad-count hooks from its base activity, so key handling and layout
 * switching are driven from outside this class.
 */
public class GamepadSettingActivity extends BaseActivity {
	/**
	 * Message codes for the handler below. Each START draws a frame, queues a STOP 500 ms later to
	 * clear it, and requeues itself 1000 ms later, so the highlight blinks 500 ms on and 500 ms
	 * off.
	 */
	private static final int ANIMATION_START = 0x1111;
	private static final int ANIMATION_STOP = 0x3333;
	private static final int CHARACTER_CHANGE_STOP = 0x2222;
	private static final int ANIMATION_SETTING_START = 0x4444;
	private static final int ANIMATION_SETTING_STOP = 0x5555;
	/**
	 * Queued 500 ms after each redraw of pressed keys, so the diagram is cleared once the keys
	 * stop changing.
	 */
	private static final int GAMEPAD_LOCK = 0x1006;

	// results of recordKeyMapping
	private static final int KEYMAP_CRASH = 0x1000;
	/**
	 * The key came from a device other than the one that started this recording; handleSetupKey
	 * only logs it.
	 */
	private static final int KEYMAP_OTHER_DEVICE = 0x1001;
	private static final int KEYMAP_SUCCESS = 0x1002;
	/**
	 * The event has no device, or GamepadKeymapManager has no status for it; handleSetupKey
	 * ignores this result.
	 */
	private static final int KEYMAP_DEVICE = 0x1003;
	/**
	 * The last slot was filled and the mapping was saved; keymapIndex is then left equal to the
	 * array length.
	 */
	private static final int KEYMAP_WHOLE_SUCCESS = 0x1004;
	/**
	 * D-pad keys can never be assigned to a slot; the user is shown a hint instead.
	 */
	private static final int KEYMAP_DIRECTION = 0x1005;

	/**
	 * Read once when the class loads. moveGuideIcon scales coordinates designed for a
	 * 1080-pixel-high screen by this value.
	 */
	private static final float screenHeight = TVGameApplication.getApplication().getResources().getDisplayMetrics().heightPixels;
	private Button backButton;
	private Button modifyButton;

	private Button emptyPageButton;
	private ImageView controllerLayer;
	private ImageView animationLayer;
	private FrameLayout controllerFrame;
	/**
	 * True from the modify click until finishKeyMapping, the quit dialog's confirm, or pad
	 * removal; while true, every key-down is routed to handleSetupKey.
	 */
	private boolean settingMode = false;
	/**
	 * Next slot of keyValueArray to fill. It ranges from 0 to the array length, and reaching the
	 * length means the mapping is complete.
	 */
	private int keymapIndex = 0;
	/**
	 * Device key captured from the first key of a recording. Keys from any other device are
	 * rejected until this is reset to null.
	 */
	private String settingDevice = null;
	/**
	 * Maps each slot's key code to the code the user pressed for it. It is allocated once and
	 * never cleared, so a new recording overwrites the same slot keys.
	 */
	private SparseIntArray keyMap = null;
	private TextView tipText = null;
	private TextView deviceIntroText = null;
	private ImageView verifyImage = null;
	private LinearLayout deviceIntroLayout = null;
	private FrameLayout successToast = null;

	/**
	 * Frame counter for the test-mode guide; drawAnimationFrame reduces it modulo the slot count.
	 */
	private int animIndex = 0;
	/**
	 * Set once the current pads have been reported, so analytics, the focus request and the
	 * animation start run only once per attach; cleared in mode 0.
	 */
	private boolean gamepadAttached = false;

	/**
	 * Order matters: drawPressedKeys uses index 0 for OK, 1 for back, 2 for the L2 page-up overlay
	 * and 3 for the R2 page-down overlay.
	 */
	private static final int navLayoutIds[] = {
		R.id.gamepad_ok_layout,
		R.id.gamepad_back_layout,
		R.id.gamepad_prev_layout,
		R.id.gamepad_next_layout
	};
	/**
	 * Logical controller buttons. INVALIDE marks any key code that keyCodeToEvent does not
	 * recognise.
	 */
	private enum EVENT {
		INVALIDE, KEY_OK, KEY_BACK, KEY_A, KEY_B, KEY_X, KEY_Y, KEY_SELECT, KEY_START,
		KEY_LEFT, KEY_RIGHT, KEY_UP, KEY_DOWN,
		MOTION1_LEFT, MOTION1_RIGHT, MOTION1_UP, MOTION1_DOWN,
		MOTION2_LEFT, MOTION2_RIGHT, MOTION2_UP, MOTION2_DOWN,
		KEY_L1, KEY_L2, KEY_R1, KEY_R2, MOTION_L2, MOTION_R2,
	}
	/**
	 * Image shown while a button is held. KEY_OK and KEY_BACK share the A and B images.
	 */
	private EnumMap<EVENT, Integer> normalImages = new EnumMap<EVENT, Integer>(EVENT.class);
	/**
	 * Image used in setting mode for slots that have already been recorded.
	 */
	private EnumMap<EVENT, Integer> dimImages = new EnumMap<EVENT, Integer>(EVENT.class);
	/**
	 * Guide-icon positions in 1080-high design pixels; only the ten physical buttons have one.
	 */
	private EnumMap<EVENT, Point> eventPoints = new EnumMap<EVENT, Point>(EVENT.class);

	/**
	 * Label and line views that drawPressedKeys and setOverlayVisibility select together; the
	 * order within each pair does not matter because each array is only iterated.
	 */
	private final int okLabelIds[] = { R.id.gamepad_controller_ok_line, R.id.gamepad_controller_ok_label };
	private final int backLabelIds[] = { R.id.gamepad_controller_back_line, R.id.gamepad_controller_back_label };
	private final int pageUpIds[] = { R.id.gamepad_controller_pageup_label, R.id.gamepad_controller_pageup_line };
	private final int pageDownIds[] = { R.id.gamepad_controller_pagedown_label, R.id.gamepad_controller_pagedown_line };

	/**
	 * Buttons currently held in test mode, mapped to their drawable id. EnumMap iterates in enum
	 * order, so layers always stack the same way; INVALIDE maps to null.
	 */
	private Map<EVENT, Integer> pressedEvents = new EnumMap<GamepadSettingActivity.EVENT, Integer>(EVENT.class);
	/**
	 * Slots recorded in the current setting session, mapped to their dim image; cleared whenever
	 * setting starts or ends.
	 */
	private Map<EVENT, Integer> successEvents = new EnumMap<GamepadSettingActivity.EVENT, Integer>(EVENT.class);
	private ImageView guideIcon;

	/**
	 * Built in a field initializer, so it is bound to the looper of the thread that creates the
	 * activity, and all animation messages run there.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == ANIMATION_START) {
				Logger.debug("drawState: ANIMATION_START: ", "ANIMATION_START");
				drawAnimationFrame(animIndex);
				// The modulo keeps the counter non-negative: from MAX_VALUE-1 the next value is
				// MAX_VALUE % MAX_VALUE = 0.
				animIndex = (animIndex + 1) % Integer.MAX_VALUE;
				handler.sendEmptyMessageDelayed(ANIMATION_STOP, 500);
				handler.sendEmptyMessageDelayed(ANIMATION_START, 1000);
			} else if (msg.what == CHARACTER_CHANGE_STOP) {
				// Resets the guide and cancels pending frames, but leaves any queued
				// ANIMATION_STOP to fire harmlessly.
				animIndex = 0;
				handler.removeMessages(ANIMATION_START);
				animationLayer.setImageDrawable(null);
			} else if (msg.what == ANIMATION_STOP) {
				// Only clears the current frame; the already queued ANIMATION_START still draws
				// the next one.
				animationLayer.setImageDrawable(null);
				guideIcon.setVisibility(View.INVISIBLE);
			} else if (msg.what == ANIMATION_SETTING_START) {
				Logger.debug("drawState: ANIMATION_SETTING_START: ", "ANIMATION_SETTING_START");
				// Blinks the slot waiting to be recorded. Pending copies are removed before
				// requeueing, so repeated sends from onResume or the modify click never run two
				// loops at once.
				drawAnimationFrame(keymapIndex);
				handler.removeMessages(ANIMATION_STOP);
				handler.removeMessages(ANIMATION_SETTING_START);
				handler.sendEmptyMessageDelayed(ANIMATION_STOP, 500);
				handler.sendEmptyMessageDelayed(ANIMATION_SETTING_START, 1000);
			} else if (msg.what == ANIMATION_SETTING_STOP) {
				// Cancels the next setting frame; an ANIMATION_STOP still queued will only clear
				// an already empty layer.
				handler.removeMessages(ANIMATION_SETTING_START);
				animationLayer.setImageDrawable(null);
			} else if (msg.what == GAMEPAD_LOCK) {
				// A GAMEPAD_LOCK still queued means a newer redraw happened within the last 500
				// ms, so only the latest one clears the layer. For example, presses at 0 and 300
				// ms clear at 800 ms, not 500 ms.
				if (!handler.hasMessages(GAMEPAD_LOCK)) {
					controllerLayer.post(new Runnable() {
						@Override
						public void run() {
							controllerLayer.setImageDrawable(null);
							// In setting mode the navigation overlay must stay visible, so only
							// the key images are cleared.
							if (!settingMode) {
								setOverlayVisibility(View.INVISIBLE);
							}
						}
					});
				}
			}
			// Returning false lets Handler.handleMessage run as well; it does nothing here.
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventTracker.trackEvent010503();
		setContentView(R.layout.gamepad_setting_layout);
		backButton = (Button) findViewById(R.id.back_button);
		modifyButton = (Button) findViewById(R.id.modify_keyboard);
		controllerLayer = (ImageView) findViewById(R.id.gamepad_controller_layer);
		animationLayer = (ImageView) findViewById(R.id.gamepad_controller_animation_layer);
		controllerFrame = (FrameLayout) findViewById(R.id.gamepad_controller_frame);
		tipText = (TextView) findViewById(R.id.gamepad_tiptext);
		deviceIntroText = (TextView) findViewById(R.id.gamepad_deviceIntro);
		verifyImage = (ImageView) findViewById(R.id.gamepad_verify_image);
		deviceIntroLayout = (LinearLayout) findViewById(R.id.deviceIntroLayout);
		successToast = (FrameLayout) findViewById(R.id.keyset_succuss_toast);
		guideIcon = (ImageView) findViewById(R.id.gamepad_controller_guide_icon);
		// Both calls need the views found above. bindListeners may call setControlsVisibility,
		// which reads several of them.
		bindListeners();
		initEventMaps();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPause removed every message, so resuming restarts whichever loop matches the mode. The
		// test loop restarts only if the controller frame still has focus, and is posted so it
		// starts after pending view work.
		if (settingMode) {
			handler.sendEmptyMessage(ANIMATION_SETTING_START);
		} else if (!settingMode && controllerFrame.isFocused()) {
			controllerLayer.post(new Runnable() {
				@Override
				public void run() {
					EventTracker.trackEvent010515();
					handler.sendEmptyMessageDelayed(ANIMATION_START, 1000);
				}
			});
		}
	}

	/**
	 * Coordinates are in 1080-high design pixels and are scaled by moveGuideIcon. KEY_OK and
	 * KEY_BACK get images but no points.
	 */
	private void initEventMaps() {
		eventPoints.put(EVENT.KEY_A, new Point(624, 324));
		eventPoints.put(EVENT.KEY_B, new Point(670, 290));
		eventPoints.put(EVENT.KEY_X, new Point(568, 290));
		eventPoints.put(EVENT.KEY_Y, new Point(624, 246));
		eventPoints.put(EVENT.KEY_SELECT, new Point(308, 240));
		eventPoints.put(EVENT.KEY_START, new Point(438, 240));
		eventPoints.put(EVENT.KEY_R1, new Point(580, 125));
		eventPoints.put(EVENT.KEY_R2, new Point(600, 78));
		eventPoints.put(EVENT.KEY_L1, new Point(180, 125));
		eventPoints.put(EVENT.KEY_L2, new Point(160, 78));

		normalImages.put(EVENT.KEY_A, R.drawable.pic_gameset_a_p);
		normalImages.put(EVENT.KEY_OK, R.drawable.pic_gameset_a_p);
		normalImages.put(EVENT.KEY_B, R.drawable.pic_gameset_b_p);
		normalImages.put(EVENT.KEY_BACK, R.drawable.pic_gameset_b_p);
		normalImages.put(EVENT.KEY_X, R.drawable.pic_gameset_x_p);
		normalImages.put(EVENT.KEY_Y, R.drawable.pic_gameset_y_p);
		normalImages.put(EVENT.KEY_SELECT, R.drawable.pic_gameset_select_p);
		normalImages.put(EVENT.KEY_START, R.drawable.pic_gameset_start_p);
		normalImages.put(EVENT.KEY_R1, R.drawable.pic_gameset_rb_p);
		normalImages.put(EVENT.KEY_R2, R.drawable.pic_gameset_rt_p);
		normalImages.put(EVENT.KEY_L1, R.drawable.pic_gameset_lb_p);
		normalImages.put(EVENT.KEY_L2, R.drawable.pic_gameset_lt_p);

		dimImages.put(EVENT.KEY_A, R.drawable.pic_gameset_a_d);
		dimImages.put(EVENT.KEY_OK, R.drawable.pic_gameset_a_d);
		dimImages.put(EVENT.KEY_B, R.drawable.pic_gameset_b_d);
		dimImages.put(EVENT.KEY_BACK, R.drawable.pic_gameset_b_d);
		dimImages.put(EVENT.KEY_X, R.drawable.pic_gameset_x_d);
		dimImages.put(EVENT.KEY_Y, R.drawable.pic_gameset_y_d);
		dimImages.put(EVENT.KEY_SELECT, R.drawable.pic_gameset_select_d);
		dimImages.put(EVENT.KEY_START, R.drawable.pic_gameset_start_d);
		dimImages.put(EVENT.KEY_R1, R.drawable.pic_gameset_rb_d);
		dimImages.put(EVENT.KEY_R2, R.drawable.pic_gameset_rt_d);
		dimImages.put(EVENT.KEY_L1, R.drawable.pic_gameset_lb_d);
		dimImages.put(EVENT.KEY_L2, R.drawable.pic_gameset_lt_d);
	}

	/**
	 * Shows or hides the whole diagram area and shows the empty page in its place when hiding.
	 * Back and modify stay hidden during setting mode whatever value is passed.
	 */
	private void setControlsVisibility(int visibility) {
		controllerFrame.setVisibility(visibility);
		backButton.setVisibility(visibility);
		modifyButton.setVisibility(visibility);
		if (settingMode) {
			backButton.setVisibility(View.INVISIBLE);
			modifyButton.setVisibility(View.INVISIBLE);
		}
		deviceIntroLayout.setVisibility(visibility);
		// Hides the tip when showing unless the frame is focused and slots remain. When hiding,
		// the else branch hides the tip along with the rest.
		if (!(controllerFrame.isFocused() && keymapIndex < GamepadKeymapManager.getInstance().keyValueArray.length) && visibility == View.VISIBLE) {
			tipText.setVisibility(View.INVISIBLE);
		} else {
			tipText.setVisibility(visibility);
		}
		if (visibility == View.VISIBLE) {
			findViewById(R.id.gamepad_empty_page).setVisibility(View.GONE);
		} else {
			showEmptyPage();
		}
	}

	/**
	 * Shows or hides all four navigation overlays and sets their label and line views selected to
	 * match.
	 */
	private void setOverlayVisibility(int visibility) {
		for (int i = 0; i != navLayoutIds.length; ++i) {
			findViewById(navLayoutIds[i]).setVisibility(visibility);
		}

		boolean showLabel = visibility == View.VISIBLE;
		for (int labelId : okLabelIds) {
			findViewById(labelId).setSelected(showLabel);
		}
		for (int labelId : backLabelIds) {
			findViewById(labelId).setSelected(showLabel);
		}
		for (int labelId : pageDownIds) {
			findViewById(labelId).setSelected(showLabel);
		}
		for (int labelId : pageUpIds) {
			findViewById(labelId).setSelected(showLabel);
		}
	}

	private void bindListeners() {
		// no USB gamepad attached
		if (GamepadKeymapManager.getInstance().getMode() == 0) {
			setControlsVisibility(View.INVISIBLE);
		} else {
			modifyButton.setOnFocusChangeListener(focusTextListener);
			controllerFrame.setOnFocusChangeListener(focusAlphaListener);
			backButton.setOnFocusChangeListener(focusTextListener);
			backButton.setOnClickListener(clickListener);
			modifyButton.setOnClickListener(clickListener);
		}
	}

	/**
	 * Shows the "no pad" page with its animation started and its button focused; the button
	 * finishes the activity.
	 */
	protected void showEmptyPage() {
		EventTracker.trackEvent010514();	//显示空页面的时候
		View emptyPage = findViewById(R.id.gamepad_empty_page);
		if (emptyPage != null) {
			View icon = findViewById(R.id.gamepad_empty_page_image);
			if (icon instanceof ImageView) {
				((ImageView) icon).setBackgroundResource(R.anim.no_usb_gamepad);
				((AnimationDrawable) icon.getBackground()).start();
			}
			emptyPage.setVisibility(View.VISIBLE);

			emptyPageButton = (Button) emptyPage.findViewById(R.id.gamepad_empty_page_btn);
			// Focus is requested in a post so it happens after the page becomes visible.
			emptyPage.post(new Runnable() {
				@Override
				public void run() {
					emptyPageButton.requestFocusFromTouch();
				}
			});
			emptyPageButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	/**
	 * Attached only to the back and modify buttons. Focus adds 3 px to the 30-size dimension and
	 * fakes bold; losing focus restores both.
	 */
	View.OnFocusChangeListener focusTextListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			TextPaint tp = ((Button) v).getPaint();
			if (hasFocus) {
				((Button) v).setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getResources().getDimension(R.dimen.font_size_30) + 3.0f);
				tp.setFakeBoldText(true);
			} else {
				((Button) v).setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getResources().getDimension(R.dimen.font_size_30));
				tp.setFakeBoldText(false);
			}
		}
	};

	/**
	 * Back records whether the empty page was showing, then finishes. Modify enters setting mode
	 * with a fresh session.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == backButton) {
				if (findViewById(R.id.gamepad_empty_page).getVisibility() == View.VISIBLE) {
					EventTracker.trackValueEvent010518("yes");
				} else {
					EventTracker.trackValueEvent010518("none");
				}
				finish();
			} else if (v == modifyButton) {
				EventTracker.trackEvent010517();
				// The message is handled after this click returns, so it already sees the
				// keymapIndex of 0 set below and blinks slot 0.
				handler.sendEmptyMessage(ANIMATION_SETTING_START);
				controllerLayer.post(new Runnable() {
					@Override
					public void run() {
						setOverlayVisibility(View.VISIBLE);
					}
				});
				backButton.setVisibility(View.INVISIBLE);
				modifyButton.setVisibility(View.INVISIBLE);
				settingMode = true;
				if (!successEvents.isEmpty()) {
					successEvents.clear();
				}
				settingDevice = null;
				keymapIndex = 0;
				tipText.setText(getResources().getString(R.string.gamepad_tip_setpad));
				// Focusing the frame triggers focusAlphaListener, which shows the tip text set
				// just above.
				controllerFrame.requestFocusFromTouch();
			}
		}
	};

	/**
	 * Dims the frame to 40% when it loses focus, stops the test guide and forgets held keys, so
	 * nothing stays lit from before.
	 */
	View.OnFocusChangeListener focusAlphaListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				v.setAlpha(1.0f);
				tipText.setVisibility(View.VISIBLE);
			} else {
				v.setAlpha(0.4f);
				tipText.setVisibility(View.INVISIBLE);
				animIndex = 0;
				guideIcon.setVisibility(View.INVISIBLE);
				handler.removeMessages(ANIMATION_START);
				animationLayer.setImageDrawable(null);
				if (!pressedEvents.isEmpty()) {
					pressedEvents.clear();
				}
			}
		}
	};

	/**
	 * Toggled by back presses in setting mode, so a second back press closes the cycle instead of
	 * stacking dialogs.
	 */
	private boolean quitDialogShown = false;

	private IInputEventListener gamepadInputListener = new IInputEventListener() {
		@Override
		public boolean onSDKKeyEvent(KeyEvent event) {
			// Events from a virtual pad are also re-injected as ordinary key events before the
			// handling below.
			if (((TVGameApplication) TVGameApplication.getApplication())
					.getInputInterceptor().isFromVirtual(event)) {
				forwardKeyEvent(event);
			}
			int keyCode = event.getKeyCode();

			int eventAction = event.getAction();
			Logger.debug("onSDKKeyEvent: ", String.valueOf(keyCode));
			EVENT myEvent;
			boolean handled;
			// During setting, only key-down is recorded, and every event is consumed so no key
			// navigates the screen.
			if (settingMode) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					handleSetupKey(event);
				}
				handled = true;
			} else {
				myEvent = EVENT.INVALIDE;
				// Buttons are mapped only while the frame has focus; otherwise myEvent stays
				// INVALIDE. A key-down stops the guide so the diagram shows real presses.
				if (controllerFrame.isFocused()) {
					myEvent = keyCodeToEvent(keyCode);
					if (eventAction == KeyEvent.ACTION_DOWN) {
						animIndex = 0;
						handler.removeMessages(ANIMATION_START);
						animationLayer.setImageDrawable(null);
					}
				}
				if (!settingMode) {
					// Down stores the pressed image and up removes it. Unrecognised keys are
					// stored under INVALIDE with a null image, which drawPressedKeys renders as a
					// transparent layer.
					switch (eventAction) {
					case KeyEvent.ACTION_DOWN:
						EventTracker.trackEvent010516();
						pressedEvents.put(myEvent, normalImages.get(myEvent));
						break;
					case KeyEvent.ACTION_UP:
						pressedEvents.remove(myEvent);
						break;
					default:
						break;
					}
				}
				// View.post runs the redraw on the UI thread after this handler returns.
				controllerLayer.post(new Runnable() {
					@Override
					public void run() {
						drawPressedKeys();
					}
				});

				// myEvent is INVALIDE because the frame lacks focus or the key is not a known
				// button, so the key acts as navigation. A, OK, ENTER and DPAD_CENTER click the
				// focused button; B and BACK finish; D-pad keys return false so focus can move.
				if (myEvent == EVENT.INVALIDE) {
					EVENT event_type = keyCodeToEvent(keyCode);
					if (event_type == EVENT.KEY_BACK || event_type == EVENT.KEY_B
						|| event_type == EVENT.KEY_A || event_type == EVENT.KEY_OK
                            || keyCode == KeyEvent.KEYCODE_ENTER
                            || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
						if (event_type == EVENT.KEY_A || event_type == EVENT.KEY_OK
                                || keyCode == KeyEvent.KEYCODE_ENTER
                                || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
							if (modifyButton.isFocused()) {
								modifyButton.performClick();
							} else if (backButton.isFocused()) {
								backButton.performClick();
							} else if (emptyPageButton != null && emptyPageButton.isFocused()) {
								emptyPageButton.performClick();
							}
						} else {
							finish();
						}
						handled = true;
						return handled;
					} else if (event_type == EVENT.INVALIDE &&
						(keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP
							|| keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
						// nothing to do
						handled = false;
						return handled;
					} else {
						handled = true;
						return handled;
					}
				} else {
					// A recognised button while the frame has focus is consumed, so A and B only
					// light the diagram instead of clicking or closing.
					handled = true;
					return handled;
				}
			}
			// Reached only from the setting-mode branch.
			return handled;
		}

        @Override
        public boolean onSDKGenericMotionEvent(MotionEvent event) {
            // Motion and touch events are left unconsumed.
            return false;
        }

        @Override
        public boolean onSDKTouchEvent(MotionEvent event) {
            return false;
        }

        @Override
        public boolean onSDKStateEvent(StateEvent event) {
			// A value of 1 shows the connected prompt. If the info does not parse, json stays
			// null, no name is found and no prompt appears.
			if (event.getValue() == 1) {
				EventTracker.trackEvent011103();
				String info = ((TVGameApplication) TVGameApplication.getApplication()).getInputInterceptor().getGamepadUtil().getVirtualGamepadInfo(event.getControllerId());
				JSONObject json = null;
				try {
					json = new JSONObject(info);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				String name = null;
				if (json != null) {
					name = json.optString("name");
				}
				if (!TextUtils.isEmpty(name)) {
					// The name is stored by controller id so the value 0 branch can name the pad
					// when it disconnects.
					SDKActivity.controllerNames.put(event.getControllerId(), name);
					TVToast.showWithDuration(getString(R.string.virtual_gamepad_connected_prompt, name), TVToast.Gravity.BOTTOM_SIDE, TVToast.AnimType.BOTTOM_IN_OUT, 3000L);
				}
			}

			if (event.getValue() == 0) {
				String name = SDKActivity.controllerNames.get(event.getControllerId());
				if (!TextUtils.isEmpty(name)) {
					TVToast.showWithDuration(getString(R.string.virtual_gamepad_disconnected_prompt, name), TVToast.Gravity.BOTTOM_SIDE, TVToast.AnimType.BOTTOM_IN_OUT, 3000L);
					SDKActivity.controllerNames.remove(Integer.valueOf(event.getControllerId()));
				}
			}

			// State events are never consumed here.
			return false;
        }
	};

	@Override
	protected IInputEventListener getInputListener() {
		return gamepadInputListener;
	}

	/**
	 * The first key from a device with a status fixes settingDevice, even when that key is a
	 * D-pad. For example, with slot 0 already set to a code c, pressing c again at keymapIndex 1
	 * returns KEYMAP_CRASH and the slot stays unfilled.
	 */
	private int recordKeyMapping(KeyEvent event, int keyCode) {
		if (event.getDevice() != null
			&& GamepadKeymapManager.getInstance().hasStatus(event.getDevice())) {
			if (null == settingDevice) {
				Logger.debug("GamepadSettingActivity setKeyMap: mSettingDevice == null: ", event.getDevice().toString());
				settingDevice = GamepadKeymapManager.getInstance().getDeviceKey(
					event.getDevice());
			}
			if (keyCode == android.view.KeyEvent.KEYCODE_DPAD_DOWN
				|| keyCode == android.view.KeyEvent.KEYCODE_DPAD_UP
				|| keyCode == android.view.KeyEvent.KEYCODE_DPAD_LEFT
				|| keyCode == android.view.KeyEvent.KEYCODE_DPAD_RIGHT) {
				return KEYMAP_DIRECTION;
			}
			Logger.debug("GamepadSettingActivity setKeyMap: mSettingDevice ==: ", settingDevice);
			Logger.debug("GamepadSettingActivity setKeyMap: mSettingDevice ==: ", event.getDevice().getName());
			if (TextUtils.equals(settingDevice, GamepadKeymapManager.getInstance().getDeviceKey(event.getDevice()))) {
				// Only slots 0 to keymapIndex-1 are checked; all of them are filled, so get never
				// falls back to its default of 0.
				for (int i = 0; i != keymapIndex; ++i) {
					if (keyMap.get(GamepadKeymapManager.getInstance().keyValueArray[i]) == keyCode) {
						Logger.debug("GamepadSettingActivity setKeyMap: crash: ", String.valueOf(keyCode));
						return KEYMAP_CRASH;
					}
				}
				EVENT slotEvent = keyCodeToEvent(GamepadKeymapManager.getInstance().keyValueArray[keymapIndex]);
				Logger.debug("GamepadSettingActivity setKeyMap: getEventFromKey: ", slotEvent.toString());
				Logger.debug("mSuccessSet: putKey: ", slotEvent.toString());
				// Marks the slot just filled so drawSuccessKeys dims its button.
				successEvents.put(slotEvent, dimImages.get(slotEvent));
				Logger.debug("mSuccessSet: size: ", String.valueOf(successEvents.size()));
				keyMap.put(GamepadKeymapManager.getInstance().keyValueArray[keymapIndex], keyCode);
				++keymapIndex;
				controllerLayer.post(new Runnable() {
					@Override
					public void run() {
						drawSuccessKeys();
					}
				});
				// After the last slot, keymapIndex equals the array length; the next key in
				// handleSetupKey or forwardKeyEvent then ends the session.
				if (keymapIndex >= GamepadKeymapManager.getInstance().keyValueArray.length) {
					Logger.debug("GamepadSettingActivity setKeyMap: enter > length: ", "mKeymapIndex > KeymapManager.getInstance().keyValueArray.length");
					GamepadKeymapManager.getInstance().saveKeyMap(event.getDevice(), keyMap);
					return KEYMAP_WHOLE_SUCCESS;
				} else {
					return KEYMAP_SUCCESS;
				}
			} else {
				return KEYMAP_OTHER_DEVICE;
			}
		} else {
			Logger.debug("GamepadSettingActivity setKeyMap: event.getDevice: ", event.getDevice().toString());
		}
		// Returned for events whose device is missing or has no status entry.
		return KEYMAP_DEVICE;
	}

	/**
	 * Only the ten physical buttons, BACK and ENTER are recognised; D-pad keys and DPAD_CENTER map
	 * to INVALIDE.
	 */
	private EVENT keyCodeToEvent(int keyCode) {
		EVENT myEvent = EVENT.INVALIDE;
		switch (keyCode) {
		case android.view.KeyEvent.KEYCODE_BUTTON_A:
			myEvent = EVENT.KEY_A;
			break;
		case android.view.KeyEvent.KEYCODE_BUTTON_X:
			myEvent = EVENT.KEY_X;
			break;
		case android.view.KeyEvent.KEYCODE_BUTTON_B:
			myEvent = EVENT.KEY_B;
			break;
		case android.view.KeyEvent.KEYCODE_BUTTON_Y:
			myEvent = EVENT.KEY_Y;
			break;
		case android.view.KeyEvent.KEYCODE_BUTTON_SELECT:
			myEvent = EVENT.KEY_SELECT;
			break;
		case android.view.KeyEvent.KEYCODE_BUTTON_START:
			myEvent = EVENT.KEY_START;
			break;
		case android.view.KeyEvent.KEYCODE_BUTTON_R1:
			myEvent = EVENT.KEY_R1;
			break;
		case android.view.KeyEvent.KEYCODE_BUTTON_R2:
			myEvent = EVENT.KEY_R2;
			break;
		case android.view.KeyEvent.KEYCODE_BUTTON_L1:
			myEvent = EVENT.KEY_L1;
			break;
		case android.view.KeyEvent.KEYCODE_BUTTON_L2:
			myEvent = EVENT.KEY_L2;
			break;
		case android.view.KeyEvent.KEYCODE_BACK:
			myEvent = EVENT.KEY_BACK;
			break;
        case android.view.KeyEvent.KEYCODE_ENTER:
			myEvent = EVENT.KEY_OK;
				break;
			default:
				break;
		}
		return myEvent;
	}

	/**
	 * Asks before leaving setting mode. Confirming resets the session state much like
	 * finishKeyMapping but does not restart the test animation; cancelling only clears
	 * quitDialogShown.
	 */
	private void showQuitDialog() {
		if (!quitDialogShown) {
			// Dialog size comes from dimension resources, so it scales with the screen density.
			int dialogWidth = TVGameApplication.getApplication().getResources().getDimensionPixelSize(R.dimen.dialog_size_540);
			int dialogHeight = TVGameApplication.getApplication().getResources().getDimensionPixelSize(R.dimen.dialog_size_348);
			TextView dialogView = (TextView) View.inflate(TVGameApplication.getApplication(), R.layout.common_dialog_text, null);
			dialogView.setText(getResources().getString(R.string.gamepad_set_quit_tip));
			MetroDialog.create(this, dialogView, dialogWidth, dialogHeight)
				.setCanceledOnTouchOutside(false)
				.setLeftButton(getResources().getString(R.string.gamepad_set_quit), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					backButton.setVisibility(View.VISIBLE);
					modifyButton.setVisibility(View.VISIBLE);
					tipText.setText(getResources().getString(R.string.gamepad_tip_testpad));
					controllerFrame.requestFocusFromTouch();
					settingMode = false;
					if (!successEvents.isEmpty()) {
						successEvents.clear();
					}
					settingDevice = null;
					keymapIndex = 0;
					controllerLayer.post(new Runnable() {
						@Override
						public void run() {
							controllerLayer.setImageDrawable(null);
						}
					});
					setOverlayVisibility(View.INVISIBLE);
					// Stops the setting blink, and animIndex restarts the test guide from its
					// first slot.
					handler.sendEmptyMessage(ANIMATION_SETTING_STOP);
					animIndex = 0;
					EventTracker.trackEvent010520();
				}
			})
				.setRightButton(getResources().getString(R.string.gamepad_set_cancel), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					quitDialogShown = false;
				}
			})
				.showWithoutFocus();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clears every pending animation and lock message; onResume restarts the loop that fits
		// the current mode.
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Called by the first key after a completed mapping, so the success toast stays up until the
	 * user presses something. It restores test mode and restarts the guide after 2000 ms.
	 */
	private void finishKeyMapping() {
		Logger.debug("setKeyMapProcess: mKeymapIndex: enter", String.valueOf(keymapIndex));
		if (settingMode) {
			controllerLayer.post(new Runnable() {
				@Override
				public void run() {
					controllerLayer.setImageDrawable(null);
				}
			});
			successToast.setVisibility(View.GONE);
			backButton.setVisibility(View.VISIBLE);
			modifyButton.setVisibility(View.VISIBLE);
			tipText.setVisibility(View.VISIBLE);
			tipText.setText(getResources().getString(R.string.gamepad_tip_testpad));
			controllerFrame.requestFocusFromTouch();
			settingMode = false;
			settingDevice = null;
			keymapIndex = 0;
			setOverlayVisibility(View.INVISIBLE);
			if (!successEvents.isEmpty()) {
				successEvents.clear();
			}
			handler.sendEmptyMessageDelayed(ANIMATION_START, 2000);
        }
    }

	/**
	 * Any key after completion ends the session. Otherwise the key is recorded only when its
	 * device has a status entry; for other events only BACK acts, opening or toggling the quit
	 * dialog.
	 */
	private void handleSetupKey(KeyEvent event) {
		if (keymapIndex >= GamepadKeymapManager.getInstance().keyValueArray.length) {
			EventTracker.trackEvent010519();
			finishKeyMapping();
		} else {
			int rKeyCode = event.getKeyCode();
			if (event.getDevice() != null && GamepadKeymapManager.getInstance().hasStatus(event.getDevice())) {
				if (event.getDevice() == null || GamepadKeymapManager.getInstance().getStatus(event.getDevice()) != null) {
					// translate the key through the mapping already saved for this device
					if (event.getDevice() != null && GamepadKeymapManager.getInstance().getStatus(event.getDevice()).contains("setted") &&
						keymapIndex < GamepadKeymapManager.getInstance().keyValueArray.length) {
						// For a pad already marked "setted", the code is translated through its
						// saved map: if the saved map holds the pair (p, q) and the event's code
						// is p, then q is recorded.
						SparseIntArray savedKeyMap = GamepadKeymapManager.getInstance().getKeyMap(event.getDevice());
						Logger.debug("rkeyCode Value: before", String.valueOf(rKeyCode));
						int rIndex = savedKeyMap.indexOfKey(rKeyCode);
						if (rIndex >= 0) {
							Logger.debug("rkeyCode Value: rIndex: ", String.valueOf(rIndex));
							Logger.debug("rkeyCode Value: key: ", String.valueOf(savedKeyMap.keyAt(rIndex)));
							rKeyCode = savedKeyMap.get(savedKeyMap.keyAt(rIndex));
							Logger.debug("rkeyCode Value: after", String.valueOf(rKeyCode));
						}
					}
					// Allocated on first use with room for every slot, then reused for later
					// sessions.
					if (null == keyMap) {
						keyMap = new SparseIntArray(GamepadKeymapManager.getInstance().keyValueArray.length);
					}
					Logger.debug("setKeyMapProcess: init: ", event.getDevice().getName());
					Logger.debug("setKeyMapProcess: mKeymapIndex: ", String.valueOf(keymapIndex));
					int status = recordKeyMapping(event, rKeyCode);
					if (KEYMAP_SUCCESS == status) {
						Logger.debug("setKeyMapProcess: setStatus: ", "KEYMAP_SUCCESS");
						// On a multi-pad screen the generic intro is replaced by the name of the
						// pad being recorded, once its first key is accepted.
						if (TextUtils.equals(deviceIntroText.getText(), getResources().getString(R.string.gamepad_multipad))) {
							String deviceName = ((TVGameApplication)
								TVGameApplication.getApplication()).getInputInterceptor().getGamepadUtil().getGamepadName(event.getDevice());
							if (deviceName == null || deviceName.equals("null")) {
								deviceName = getResources().getString(R.string.gamepad_unknown_pad);
							}
							deviceIntroText.setText(getResources().getString(R.string.gamepad_currentpad) + deviceName);
							if (((TVGameApplication) TVGameApplication
								.getApplication()).getInputInterceptor().getGamepadUtil()
								.support(event.getDevice())) {
								verifyImage.setVisibility(View.VISIBLE);
							} else {
								verifyImage.setVisibility(View.GONE);
							}
						}
					} else if (KEYMAP_OTHER_DEVICE == status) {
						Logger.debug("setKeyMapProcess: setStatus: ", "KEYMAP_OTHER_DEVICE");
					} else if (KEYMAP_DEVICE == status) {
					} else if (KEYMAP_CRASH == status) {
						Logger.debug("setKeyMapProcess: setStatus: ", "KEYMAP_CRASH");
						TVToast.show(getResources().getString(R.string.gamepad_set_error), TVToast.Gravity.BOTTOM_SIDE, TVToast.AnimType.BOTTOM_IN_OUT);
					} else if (KEYMAP_DIRECTION == status) {
						Logger.debug("setKeyMapProcess: setStatus: ", "KEYMAP_DIRECTION");
						TVToast.show(getResources().getString(R.string.gamepad_set_direction), TVToast.Gravity.BOTTOM_SIDE, TVToast.AnimType.BOTTOM_IN_OUT);
					} else {// KEYMAP_WHOLE_SUCCESS
						// Stops the blink, shows the success toast after 500 ms, persists the
						// config, refreshes pad status and reloads the custom keymap so it takes
						// effect at once.
						Logger.debug("setKeyMapProcess: setStatus: ", "WHOLE_SUCCESS");
						animIndex = 0;
						handler.sendEmptyMessage(ANIMATION_SETTING_STOP);
						controllerLayer.postDelayed(new Runnable() {
							@Override
							public void run() {
								tipText.setVisibility(View.INVISIBLE);
								successToast.setVisibility(View.VISIBLE);
							}
						}, 500);
						GamepadKeymapManager.getInstance().saveConfigPref(((TVGameApplication) TVGameApplication.getApplication()).getInputInterceptor().getGamepadUtil());
						GamepadKeymapManager.getInstance()
							.refreshGamepadStatus(((TVGameApplication) TVGameApplication.getApplication()).getInputInterceptor().getGamepadUtil());
						((TVGameApplication) TVGameApplication.getApplication()).getInputInterceptor().reloadCustomKeymap();
					}
				}
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A press while the flag is set only clears it, so the next press can open
						// the dialog again.
						if (!quitDialogShown) {
							showQuitDialog();
							quitDialogShown = true;
						} else {
							quitDialogShown = false;
						}
					}
				});
			}
		}
	}

	/**
	 * Handles virtual-pad events: ends a completed session, or in setting mode opens the quit
	 * dialog on BACK down, then re-injects the key.
	 */
	private void forwardKeyEvent(KeyEvent event) {
		if (keymapIndex >= GamepadKeymapManager.getInstance().keyValueArray.length) {
			finishKeyMapping();
		} else {
			if (settingMode && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!quitDialogShown) {
							showQuitDialog();
							quitDialogShown = true;
						} else {
							quitDialogShown = false;
						}
					}
				});
			}
			// The new KeyEvent carries only the action and key code, so the original device, time
			// and repeat count are not passed on.
			InstrumentationMgr.getInstance().enqueueKeyEvent(new KeyEvent(event.getAction(), event.getKeyCode()));
		}
	}

	/**
	 * Moves the guide icon onto the button for slot pos; that slot's button must have an entry in
	 * eventPoints. For example, with screenHeight 720 and KEY_A at (624, 324), the margins are
	 * (628*720/1080, 324*720/1080), which gives (418, 216).
	 */
	private void moveGuideIcon(int pos) {
		Point point = eventPoints.get(keyCodeToEvent(GamepadKeymapManager.getInstance().keyValueArray[pos]));

		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) guideIcon.getLayoutParams();
		params.setMargins((int) ((point.x + 4) * screenHeight * 1.0f / 1080.0f), (int) (point.y * screenHeight * 1.0f / 1080.0f), 0, 0);
		guideIcon.setLayoutParams(params);
		guideIcon.setVisibility(View.VISIBLE);

	}

	private void drawAnimationFrame(int pos) {
		Logger.debug("drawState: pos: ", String.valueOf(pos));
		// In setting mode the slot is drawn only while in range, with no guide icon. In test mode
		// pos wraps, so 23 with ten slots draws slot 3.
		if (settingMode) {
			if (pos < GamepadKeymapManager.getInstance().keyValueArray.length) {
				animationLayer.setImageDrawable(getResources().getDrawable(
					normalImages.get(keyCodeToEvent(GamepadKeymapManager.getInstance().keyValueArray[pos]))));
			}
		} else {
			pos = pos % GamepadKeymapManager.getInstance().keyValueArray.length;
			animationLayer.setImageDrawable(getResources().getDrawable(
				normalImages.get(keyCodeToEvent(GamepadKeymapManager.getInstance().keyValueArray[pos]))));
			moveGuideIcon(pos);
		}
	}

	/**
	 * Rebuilds the controller layer from every recorded slot in enum order. With no slots, the
	 * LayerDrawable is empty and the layer shows nothing.
	 */
	private void drawSuccessKeys() {
		ColorDrawable trans = new ColorDrawable(Color.TRANSPARENT);
		Logger.debug("drawSuccessKeyState: size: ", String.valueOf(successEvents.size()));
		Drawable[] drawables = new Drawable[successEvents.size()];
		int i = 0;
		for (Map.Entry<EVENT, Integer> item : successEvents.entrySet()) {
			Logger.debug("drawSuccessKeyState: i: ", String.valueOf(i));
			Logger.debug("drawSuccessKeyState: key: ", item.getKey().toString());
			if (item.getKey() == EVENT.INVALIDE) {
				drawables[i] = trans;
				++i;
				continue;
			} else {
				Logger.debug("drawSuccessKeyState: key: ", item.getValue().toString());
				drawables[i] = getResources().getDrawable(item.getValue());
				++i;
			}
		}
		LayerDrawable layer = new LayerDrawable(drawables);
		controllerLayer.setImageDrawable(layer);
	}

	/**
	 * Stacks the images of the held buttons and lights each navigation overlay only while its key
	 * is held: A or OK, B or BACK, L2 and R2. Then it queues a GAMEPAD_LOCK to clear everything
	 * 500 ms after the last change.
	 */
	private void drawPressedKeys() {
		ColorDrawable trans = new ColorDrawable(Color.TRANSPARENT);
		Drawable[] drawables = new Drawable[pressedEvents.size()];
		int i = 0;
		boolean okPressed = false;
		boolean backPressed = false;
		boolean pageUpPressed = false;
		boolean pageDownPressed = false;
		for (Map.Entry<EVENT, Integer> item : pressedEvents.entrySet()) {
			if (item.getKey() == EVENT.INVALIDE) {
				drawables[i] = trans;
				++i;
				continue;
			} else {
				drawables[i++] = getResources().getDrawable(item.getValue());
				if (item.getKey() == EVENT.KEY_OK || item.getKey() == EVENT.KEY_A) {
					okPressed = true;
				} else if (item.getKey() == EVENT.KEY_BACK || item.getKey() == EVENT.KEY_B) {
					backPressed = true;
				} else if (item.getKey() == EVENT.KEY_L2) {
					pageUpPressed = true;
				} else if (item.getKey() == EVENT.KEY_R2) {
					pageDownPressed = true;
                }
			}
		}
		for (int okLabelId: okLabelIds) {
			findViewById(okLabelId).setSelected(okPressed);
		}
		if (okPressed) {
			findViewById(navLayoutIds[0]).setVisibility(View.VISIBLE);
		} else {
			findViewById(navLayoutIds[0]).setVisibility(View.INVISIBLE);
		}

		for (int backLabelId: backLabelIds) {
			findViewById(backLabelId).setSelected(backPressed);
		}
		if (backPressed) {
			findViewById(navLayoutIds[1]).setVisibility(View.VISIBLE);
		} else {
			findViewById(navLayoutIds[1]).setVisibility(View.INVISIBLE);
		}

		for (int pageId: pageUpIds) {
			findViewById(pageId).setSelected(pageUpPressed);
		}
		if (pageUpPressed) {
			findViewById(navLayoutIds[2]).setVisibility(View.VISIBLE);
		} else {
			findViewById(navLayoutIds[2]).setVisibility(View.INVISIBLE);
		}

		for (int pageId: pageDownIds) {
			findViewById(pageId).setSelected(pageDownPressed);
		}
		if (pageDownPressed) {
			findViewById(navLayoutIds[3]).setVisibility(View.VISIBLE);
		} else {
			findViewById(navLayoutIds[3]).setVisibility(View.INVISIBLE);
		}

		LayerDrawable layer = new LayerDrawable(drawables);
		controllerLayer.setImageDrawable(layer);
		handler.sendEmptyMessageDelayed(GAMEPAD_LOCK, 500);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Sends analytics once per attach: the pad name, with the unknown-pad string as fallback, and
	 * whether its status contains "support" and "setted".
	 */
	private void reportGamepadInfo(InputDevice device) {
		if (!gamepadAttached) {
			String gamepadName = ((TVGameApplication) TVGameApplication
				.getApplication()).getInputInterceptor().getGamepadUtil().getGamepadName(device);
			EventTracker.trackPadState(
				gamepadName == null || gamepadName.equals("null") ?
					getResources().getString(R.string.gamepad_unknown_pad) :
					gamepadName,
				GamepadKeymapManager.getInstance().getStatus(device) != null && GamepadKeymapManager.getInstance().getStatus(device).contains("support") ? "true" : "false",
				GamepadKeymapManager.getInstance().getStatus(device) != null && GamepadKeymapManager.getInstance().getStatus(device).contains("setted") ? "true" : "false");
		}
	}

	/**
	 * Mode 0 hides the diagram and aborts any recording. Mode 1 shows the single pad's name and
	 * verify mark. Any other mode shows the generic multi-pad intro. In every mode the base
	 * handler runs last.
	 */
	@Override
	protected void onGamepadCountUpdated(int count) {
		// no USB gamepad attached
		if (GamepadKeymapManager.getInstance().getMode() == 0) {
			// Aborts any recording in progress and cancels all messages, so nothing keeps drawing
			// over the empty page.
			setControlsVisibility(View.INVISIBLE);
			if (!successEvents.isEmpty()) {
				successEvents.clear();
			}
			settingDevice = null;
			keymapIndex = 0;
			settingMode = false;
			successToast.setVisibility(View.GONE);
			gamepadAttached = false;
			handler.removeCallbacksAndMessages(null);
			animationLayer.setImageDrawable(null);
			controllerLayer.setImageDrawable(null);
			setOverlayVisibility(View.INVISIBLE);
		// exactly one USB gamepad attached
		} else if (GamepadKeymapManager.getInstance().getMode() == 1) {
			Logger.debug("shoubing setting: gamepadonGamepadStatusChange: ", "getHasUsbPad == 1");
			// Mode 1 is taken to mean the USB list holds at least one pad; the first one is used.
			final InputDevice device = (InputDevice) ((TVGameApplication) TVGameApplication.getApplication()).getInputInterceptor().getGamepadUtil().getUsbGamepadList().iterator().next();
			setControlsVisibility(View.VISIBLE);
			// The name and verify mark are set in a post, after the visibility change above takes
			// effect.
			controllerFrame.post(new Runnable() {
				@Override
				public void run() {
					if (GamepadKeymapManager.getInstance().getStatus(device) != null && GamepadKeymapManager.getInstance().getStatus(device).contains("support")) {
						verifyImage.setVisibility(View.VISIBLE);
					} else {
						verifyImage.setVisibility(View.GONE);
					}
					String deviceName = ((TVGameApplication) TVGameApplication
						.getApplication()).getInputInterceptor().getGamepadUtil()
						.getGamepadName(device);
					if (deviceName == null || deviceName.equals("null")) {
						deviceName = getResources().getString(R.string.gamepad_unknown_pad);
					}
					deviceIntroText.setText(getResources().getString(R.string.gamepad_currentpad) + deviceName);
                }
            });
			reportGamepadInfo(device);
			if (!settingMode) {
				successToast.setVisibility(View.GONE);
				tipText.setText(R.string.gamepad_tip_testpad);
				// On first attach only: focus the frame and start the guide 1000 ms later, unless
				// a frame is already queued.
				if (!gamepadAttached) {
					gamepadAttached = true;
					controllerFrame.requestFocusFromTouch();
					controllerLayer.post(new Runnable() {
						@Override
						public void run() {
							tipText.setVisibility(View.VISIBLE);
							if (!handler.hasMessages(ANIMATION_START)) {
								handler.sendEmptyMessageDelayed(ANIMATION_START, 1000);
							}
						}
					});
				}
			} else {
				tipText.setText(R.string.gamepad_tip_setpad);
			}
		} else {
			setControlsVisibility(View.VISIBLE);
			if (!gamepadAttached) {
				for (InputDevice dev: (Collection<InputDevice>) ((TVGameApplication)TVGameApplication.getApplication()).getInputInterceptor().getGamepadUtil().getUsbGamepadList()) {
					reportGamepadInfo(dev);
				}
			}
			if (!settingMode) {
				successToast.setVisibility(View.GONE);
				tipText.setText(R.string.gamepad_tip_testpad);
				if (!gamepadAttached) {
					gamepadAttached = true;
					controllerLayer.post(new Runnable() {
						@Override
						public void run() {
							// settingMode is checked again because it may have changed before this
							// post runs.
							if (!settingMode) {
								deviceIntroText.setText(getResources().getString(R.string.gamepad_multipad));
							}
							verifyImage.setVisibility(View.GONE);
							tipText.setVisibility(View.VISIBLE);
							if (!handler.hasMessages(ANIMATION_START)) {
								handler.sendEmptyMessageDelayed(ANIMATION_START, 1000);
							}
						}
					});
                } else {
					controllerLayer.post(new Runnable() {
						@Override
						public void run() {
							if (!settingMode) {
								deviceIntroText.setText(getResources().getString(R.string.gamepad_multipad));
							}
							verifyImage.setVisibility(View.GONE);
						}
					});
				}
			} else {
				tipText.setText(R.string.gamepad_tip_setpad);
				// While no slot is recorded, no device is fixed yet, so the generic multi-pad
				// intro is restored.
				if (keymapIndex == 0) {
					controllerLayer.post(new Runnable() {
						@Override
						public void run() {
							deviceIntroText.setText(getResources().getString(R.string.gamepad_multipad));
							verifyImage.setVisibility(View.GONE);
						}
					});
				}
            }
        }
		// The base class runs after the local updates.
		super.onGamepadCountUpdated(count);
    }
}
