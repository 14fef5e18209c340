/*
 * Connects native game code to the Facebook SDK as one shared instance: it logs in (reusing a
 * stored access token when one exists), fetches the user's profile, opens game-request and
 * link-share dialogs, and logs app events. Every result is passed back to native code through
 * FBManager's native methods, queued onto the Cocos2dx GL thread. Dialog requests are stored in
 * fields and handed to a Handler, which shows the dialog on the thread that called init. init must
 * run before sendFriendMessage or shareToFriends, because those send through the handler it
 * creates.
 */
package com.es.facebook;

import android.app.Application;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.es.analytis.PluginAdjust;
import com.es.analytis.PluginAppsFlyer;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Currency;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class FBHandler {

	/**
	 * Created by init; it stays null until then, so any message sent earlier fails on a null
	 * reference.
	 */
	private Handler handler = null;
	private static FBHandler instance = null;
	/**
	 * Arguments stored by sendFriendMessage and shareToFriends for handleMessage to read later; a
	 * second call made before the first message is handled overwrites them.
	 */
	private String title;
	private String bigTitle;
	private String desc;
	private String url;
	private String image;
	private String content;
	private String friends;
	private String actionStr;

	
	/**
	 * Each login and dialog call replaces this with a new manager and registers its callback
	 * there, so getCallbackManager returns the manager of the latest such call.
	 */
	private CallbackManager callbackManager = null;

	public static FBHandler getInstance() {
		if (null == instance) {
			instance = new FBHandler();
		}
		return instance;
	}
	

	/**
	 * The no-argument Handler binds to the Looper of the calling thread, so the dialogs it opens
	 * run on that thread; the Application argument is not used.
	 */
	public void init(Application act) {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Message codes: 1 comes from sendFriendMessage and 2 from shareToFriends; other
				// codes are ignored.
				switch (msg.what) {
				case 1:
					sendFriendMessageShow(title, content, friends);
					break;
				case 2:
					shareToFriendsShow(title, desc, url, image);
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Creates a manager on first use when no login or dialog has created one yet.
	 */
	public CallbackManager getCallbackManager() {
		if (null == callbackManager) {
			callbackManager = CallbackManager.Factory.create();
		}
		return callbackManager;
	}

	/**
	 * With a stored token, the login dialog is skipped and the profile is fetched at once;
	 * otherwise the callback is registered before logInWithReadPermissions starts the flow.
	 */
	public void login() {
		AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();
		if (null != currentAccessToken) {
			sendFacebookRequest(currentAccessToken);
		} else {

			callbackManager = CallbackManager.Factory.create();

			LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
				@Override
				public void onSuccess(LoginResult loginResult) {
					sendFacebookRequest(AccessToken.getCurrentAccessToken());
				}

				@Override
				public void onCancel() {
					Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
						@Override
						public void run() {
							FBManager.nativeLoginFailed("User Cancelled");
						}
					});
				}

				@Override
				public void onError(final FacebookException exception) {
					Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
						@Override
						public void run() {
							FBManager.nativeLoginFailed(exception.toString());
						}
					});
				}
			});
			// Requests only the "public_profile" and "user_friends" read permissions.
			LoginManager.getInstance().logInWithReadPermissions(Cocos2dxHelper.getActivity(), Arrays.asList("public_profile", "user_friends"));
		}
	}

	/**
	 * Fetches the "me" profile with the given token; the request runs asynchronously, and the
	 * callback either reports the error message or sends every profile field to native code and
	 * then signals success.
	 */
	public void sendFacebookRequest(AccessToken token) {
		GraphRequest request = GraphRequest.newMeRequest(token, new GraphRequest.GraphJSONObjectCallback() {

			@Override
			public void onCompleted(JSONObject object, GraphResponse response) {
				FacebookRequestError error = response.getError();
				if (null != error) {
					Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
						@Override
						public void run() {
							FBManager.nativeLoginFailed(error.getErrorMessage());
						}
					});
				} else {
					// The token goes in under the key "token" before the profile fields, so it
					// sits next to fields such as "id" and "name".
					FBManager.nativeInsertInfo("token", AccessToken.getCurrentAccessToken().getToken());
					Iterator<String> keys = object.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						FBManager.nativeInsertInfo(key, object.optString(key));
					}
					// Only the success signal is queued to the GL thread; the inserts above run on
					// the callback thread before it is posted.
					Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
						@Override
						public void run() {
							FBManager.nativeLoginSuccess();
						}
					});
				}
			}
		});

		Bundle parameters = new Bundle();
		// Limits the response to these five fields, so the loop above inserts at most these keys.
		parameters.putString("fields", "id,name,gender,locale,timezone");
		request.setParameters(parameters);
		GraphRequestBatch requestBatch = new GraphRequestBatch(request);
		// Timeout in milliseconds, so 30000 gives the batch 30 seconds.
		requestBatch.setTimeout(30000);
		requestBatch.executeAsync();
	}

	public void logout() {
		LoginManager.getInstance().logOut();
	}

	/**
	 * Stores the arguments and posts message 1; the dialog opens later on the handler's thread.
	 */
	public void sendFriendMessage(String title, String content, String friends) {
		Message m = Message.obtain();
		m.what = 1;

		instance.title = title;
		instance.content = content;
		instance.friends = friends;

		instance.handler.sendMessage(m);
	}

	/**
	 * Stores the arguments and posts message 2; handleMessage reads title, desc, url and image
	 * from the stored fields.
	 */
	public void shareToFriends(String bigTitle, String title, String desc, String url, String image, String actionStr ) {
		Message m = Message.obtain();
		m.what = 2;

		instance.bigTitle = bigTitle;
		instance.title = title;
		instance.desc = desc;
		instance.url = url;
		instance.image = image;
		instance.actionStr = actionStr;

		instance.handler.sendMessage(m);
	}
	public void sendFriendMessageShow(String title, String desc, String friends) {
		// Recipients come as one comma-separated string, for example "a,b", which becomes the list
		// [a, b].
		String[] inviteTokenStrs = friends.split(",");
		List<String> inviteTokenList = Arrays.asList(inviteTokenStrs);
		GameRequestContent content = new GameRequestContent.Builder().setMessage(desc).setRecipients(inviteTokenList).build();

		callbackManager = CallbackManager.Factory.create();

		GameRequestDialog requestDialog = new GameRequestDialog(Cocos2dxHelper.getActivity());
		requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {

			@Override
			public void onSuccess(GameRequestDialog.Result result) {
				// Joins the recipient IDs, each followed by a comma: [a, b] gives "a,b," and an
				// empty list gives "".
				List<String> hashList = result.getRequestRecipients();
				StringBuilder str = new StringBuilder("");
				for (int i = 0; i < hashList.size(); i++) {
					str.append(hashList.get(i)).append(",");
				}
				final String idStr = str.toString();
				Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
					@Override
					public void run() {
						FBManager.nativeSendInviteSuccess(idStr);
					}
				});
			}

			@Override
			public void onCancel() {
				Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
					@Override
					public void run() {
						FBManager.nativeSendMessageFailed();
					}
				});
			}

			@Override
			public void onError(FacebookException error) {
				Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
					@Override
					public void run() {
						FBManager.nativeSendMessageFailed();
					}
				});
			}
		});
		requestDialog.show(content);
	}

	/**
	 * Builds the link content from the arguments and reports cancel and error as a failed send and
	 * success as a successful one.
	 */
	public void shareToFriendsShow(String bigTitle, String desc, String url, String image) {
		ShareLinkContent content = new ShareLinkContent.Builder().setContentTitle(bigTitle).setContentDescription(desc).setContentUrl(Uri.parse(url)).setImageUrl(Uri.parse(image)).build();
		callbackManager = CallbackManager.Factory.create();
		ShareDialog shareDialog = new ShareDialog(Cocos2dxHelper.getActivity());
		shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
			@Override
			public void onCancel() {
				Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
					@Override
					public void run() {
						FBManager.nativeSendMessageFailed();
					}
				});
			}

			@Override
			public void onError(FacebookException error) {
				Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
					@Override
					public void run() {
						FBManager.nativeSendMessageFailed();
					}
				});
			}

			@Override
			public void onSuccess(Sharer.Result result) {
				Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
					@Override
					public void run() {
						FBManager.nativeSendMessageSuccess();
					}
				});
			}
		});

		if (ShareDialog.canShow(ShareLinkContent.class)) {
			// Shown through shareDialog, which holds the callback registered above. When the
			// dialog cannot be shown, native code hears of a failed send.
			shareDialog.show(content);
		} else {
			Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
				@Override
				public void run() {
					FBManager.nativeSendMessageFailed();
				}
			});
		}
	}

	/**
	 * Turns a JSON object string into a Bundle of string parameters. "bingo_purchase" is also sent
	 * to Adjust and AppsFlyer and then logged as a purchase, and other names are logged as plain
	 * events. JSON that cannot be parsed is printed and nothing is logged.
	 */
	public void logEvent(String eventName, String data) {
		try {
			JSONObject json = new JSONObject(data);
			Iterator<String> keys = json.keys();
			Bundle parameters = new Bundle();
			while (keys.hasNext()) {
				String key = keys.next();
				// Each value is turned into a string, so {"price":4.99} is stored as "4.99".
				String value = json.get(key).toString();
				parameters.putString(key, value);
			}
 			AppEventsLogger logger = AppEventsLogger.newLogger(Cocos2dxActivity.getContext());
			if (eventName.equals("bingo_purchase")) {
				// Both are null when the JSON lacks the key; a price that BigDecimal cannot parse
				// throws an exception that the JSONException handler does not catch.
				String currency = parameters.getString("currency");
				String price = parameters.getString("price");

                PluginAdjust.revenueEvent(price, currency);
                PluginAppsFlyer.purchaseEvent(price, currency);

				// Example: {"price":"4.99","currency":"USD"} logs a purchase of 4.99 in USD.
				BigDecimal priceD = new BigDecimal(price);
				Currency currencyC = null;
				try {
					currencyC = Currency.getInstance(currency);
				} catch (IllegalArgumentException e) {
					// A code that Currency does not know, such as "XYZ", is logged in the currency
					// of the device's default locale.
					currencyC = Currency.getInstance(Locale.getDefault());
					e.printStackTrace();
				}
				logger.logPurchase(priceD, currencyC);

			} else {
				logger.logEvent(eventName, parameters);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
