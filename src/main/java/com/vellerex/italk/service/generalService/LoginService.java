/*
 * Drives the dispatcher's sign-in through the SDK login service, choosing among device-id login, a
 * stored user name and password, or one of three OTP controllers according to loginType.
 * initialize runs once: it picks the type, builds an OTP controller if needed, sets up the SDK and
 * calls login(), which dispatches on loginType. OTP results arrive asynchronously through
 * otpControllerListener, which updates the shared loginState and loginReason fields and posts a
 * LoginStateChangeEvent on the service event bus. When the SDK asks for a token refresh,
 * refreshToken blocks its caller on a semaphore until the access-token callback releases it. A
 * timer retries device-id login after failures, and settings and permission events re-run or reset
 * the flow.
 */
package com.vellerex.italk.service.generalService;

import android.content.Context;
import android.text.TextUtils;

import com.vellerex.italk.common.PermissionsManager;
import com.vellerex.italk.service.events.PermissionsGrantedEvent;
import com.vellerex.italk.service.generalService.events.AppSettingsChangedEvent;
import com.vellerex.italk.service.generalService.events.LoginStateChangeEvent;
import com.vellerex.italk.service.models.AppSettings;
import com.vellerex.italk.service.models.EnvironmentType;
import com.vellerex.italk.service.models.LoginReason;
import com.vellerex.italk.service.models.LoginState;
import com.vellerex.italk.service.utils.ServiceEventBusProvider;
import com.pelberen.sdk.PelbeRenSdk;
import com.pelberen.sdk.common.Logger;
import com.pelberen.sdk.http.HttpManager;
import com.pelberen.sdk.models.ClientRole;
import com.pelberen.sdk.models.Connectivity;
import com.pelberen.sdk.models.LoginMetaData;
import com.pelberen.sdk.models.LoginResult;
import com.pelberen.sdk.models.LoginType;
import com.pelberen.sdk.models.VersionStatus;
import com.pelberen.sdk.services.generalService.ApplicationVersionsService;
import com.pelberen.sdk.utils.GoogleUtils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Singleton bean: every injection point receives the same instance, so the state fields below are
 * shared by all callers and background threads.
 */
@EBean(scope = EBean.Scope.Singleton)
public class LoginService
{
	private final String LOG_TAG = LoginService.class.getSimpleName();

	/**
	 * Static, so the once-only guard in initialize covers the whole process, not one instance;
	 * this class only ever sets it to true.
	 */
	private static Boolean isInitialized = false;

	@RootContext
	Context context;

	private AppSettings settingsModel;
	private BaseOtpController baseOtpController;
	private LoginState loginState = LoginState.None;
	private LoginReason loginReason = LoginReason.None;
	/**
	 * Stays Auto until initialize reads the preferred type; determineOtpType and settings events
	 * may change it later.
	 */
	private LoginType loginType = LoginType.Auto;
	/**
	 * Kept from login(phone, code) until the user token arrives, then persisted by
	 * handleRequestUserTokenByOtpCodeResult.
	 */
	private String otpPhoneNumber;
	private HttpManager.RefreshTokenListener refreshTokenListener;
	/**
	 * Non-null only while refreshToken is waiting, which is why each release site checks for null
	 * first.
	 */
	private Semaphore refreshTokenSemaphore = null;
	/**
	 * Stops startLoginByImeiTimer from scheduling a second timer; only stopLoginByImeiTimer clears
	 * it.
	 */
	private boolean loginByDeviceTimerInitialized = false;
	/**
	 * Set by a successful device-id login so refreshToken repeats device login; a successful OTP
	 * access-token login clears it.
	 */
	private boolean isLoggedInUsingIMEI = false;
	private Timer loginByDeviceTimer;

	@Bean
	SettingsService settingsService;

	@Bean
	PelbeRenSdk pelbeRenSdk;

	@Bean
	com.pelberen.sdk.services.generalService.LoginService sdkLoginService;

	@Bean
	ApplicationVersionsService applicationVersionsService;

	@AfterInject
	protected void afterInject()
	{
		// Both subscriptions are sticky, so events posted before this registration are delivered
		// as soon as it happens.
		ServiceEventBusProvider.get().register(this);
		// Adapts refreshToken to the SDK listener that initialize hands to the SDK login service.
		refreshTokenListener = () -> refreshToken();
	}

	@Background
	public void initialize(AppSettings settingsModel)
	{
		// Check-and-set under the lock, so if two background calls overlap, only the first runs
		// the body.
		synchronized (this)
		{
			if (isInitialized) return;
			isInitialized = true;
		}

		this.settingsModel = settingsModel;
		loginType = settingsService.getPrefLoginType();

		// if preferable login type is FIRE_BASE and Google Play Services is not available - set OTP_FIRE_BASE_HTTP
		if (loginType == LoginType.OTP_FIRE_BASE && !GoogleUtils.isGooglePlayServicesAvailable(context))
		{
			loginType = LoginType.OTP_FIRE_BASE_HTTP;
			// The fallback is stored in both the preferences and the in-memory model, so
			// resetLoginState, which reads the model, restores the fallback rather than the
			// original preference.
			settingsService.setLoginType(LoginType.OTP_FIRE_BASE_HTTP);
			this.settingsModel.setLoginType(loginType);
		}

		// Non-OTP types leave baseOtpController null until determineOtpType or a settings change
		// builds one.
		if (loginType == LoginType.OTP_PCL || loginType == LoginType.OTP_FIRE_BASE || loginType == LoginType.OTP_FIRE_BASE_HTTP)
		{
			initializeOtpController(loginType, settingsModel);
		}

		sdkLoginService.setClientRole(ClientRole.Dispatcher);
		sdkLoginService.initialize(refreshTokenListener);

		// Runs on the background thread that @Background provides, so the SDK calls below never
		// block the caller.
		login();
	}

	public LoginState getLoginState()
	{
		return loginState;
	}

	public LoginReason getLoginReason()
	{
		return loginReason;
	}

	public LoginMetaData getLoginMetaData()
	{
		return sdkLoginService.getLoginMetaData();
	}

	public void requestOtp(String phoneNumber)
	{
		// An empty or null number is dropped with no state change and no event.
		if (TextUtils.isEmpty(phoneNumber)) return;

		Logger.info(LOG_TAG, "requestOtp() - requesting otp for phone number " + phoneNumber);
		if (baseOtpController != null)
		{
			baseOtpController.requestOtp(phoneNumber);
		}
	}

	/**
	 * Puts back the model's login type, undoing a switch made by determineOtpType; no event is
	 * posted and settingsModel must already be set.
	 */
	public void resetLoginState()
	{
		loginState = LoginState.LoggedOut;
		loginType = settingsModel.getLoginType();
	}

	public boolean getIsImeiLogin()
	{
		return isLoggedInUsingIMEI;
	}

	/**
	 * Second OTP step; the result arrives in onRequestUserTokenByOtpCodeResult. It needs an OTP
	 * controller to exist.
	 */
	public void login(String phoneNumber, String code)
	{
		loginState = LoginState.InProgress;
		loginReason = LoginReason.None;
		otpPhoneNumber = phoneNumber;
		getUserTokenByOtpCode(phoneNumber, code);
	}

	public LoginType getLoginType()
	{
		return loginType;
	}

	public void setVerificationId(String verificationId)
	{
		// Only the HTTP controller uses a verification id; other controllers ignore the call.
		if (baseOtpController instanceof FireBaseHttpOtpController)
		{
			((FireBaseHttpOtpController) baseOtpController).setVerificationId(verificationId);
		}
	}

	@Background
	public void onConnectivityChange(Connectivity connectivity)
	{
		if (connectivity == Connectivity.No_Internet) return;

		// Only an attempt parked by a login method as InProgress/WaitingForNetwork is retried; any
		// other state is left alone.
		if (loginState == LoginState.InProgress && loginReason == LoginReason.WaitingForNetwork)
		{
			login();
		}
	}

	/**
	 * Logs out with reason Deactivated and stops the device-login retries, without posting an
	 * event.
	 */
	public void OnConnectionDeactivatedFromServerEvent()
	{
		resetLoginState();
		loginReason = LoginReason.Deactivated;
		stopLoginByImeiTimer();
	}


	/**
	 * Receives each outcome from whichever OTP controller is current; initializeOtpController
	 * attaches it to every controller it builds.
	 */
	private IOtpControllerListener otpControllerListener = new IOtpControllerListener()
	{
		@Override
		public void onRequestOtpResult(Boolean result)
		{
			Logger.info(LOG_TAG, "onRequestOtpResult() - result is " + result);

			if (result)
			{
				loginState = LoginState.OtpRequestSuccess;
				loginReason = LoginReason.None;
			}
			else
			{
				loginState = LoginState.Failed;
				loginReason = LoginReason.RequestOtp;
			}

			notifyLoginStateChange();
		}

		@Override
		public void onRequestUserTokenByOtpCodeResult(String userToken)
		{
			if (TextUtils.isEmpty(userToken))
			{
				Logger.error(LOG_TAG, "onRequestUserTokenByOtpCodeResult() - Failed to get user token");
				loginState = LoginState.Failed;
				loginReason = LoginReason.RequestOtpUserToken;
				notifyLoginStateChange();
			}
			else
			{
				// A non-empty token is stored and exchanged for an access token on a background
				// thread.
				handleRequestUserTokenByOtpCodeResult(userToken);
			}
		}


		@Override
		public void onRequestAccessTokenResult(String userToken, String token)
		{
			// no access token received
			if (TextUtils.isEmpty(token))
			{
				// TryingInBackground is set by loginWithOtp, so a background attempt retries every
				// 3 seconds without posting an event each time.
				if (loginState == LoginState.TryingInBackground)
				{
					loginWithOtpDelayed();
				}
				else if (loginState == LoginState.Refreshing)
				{
					// failed to refresh token - so login is failed
					loginState = LoginState.Failed;
					// No event is posted here; the release wakes refreshToken, which sees Failed
					// and returns false.
					loginReason = LoginReason.FailedRefreshing;

					if (refreshTokenSemaphore != null)
						refreshTokenSemaphore.release();
				}
				else
				{
					loginState = LoginState.Failed;
					loginReason = LoginReason.RequestOtpAccessToken;
					notifyLoginStateChange();
				}
				return;
			}

			// The user token is saved before the SDK login, so a later refreshToken can read it
			// back.
			settingsService.setUserToken(userToken);
			LoginResult loginResult = sdkLoginService.login(token);
			if (loginResult.getLoginState() == com.pelberen.sdk.models.LoginState.Success)
			{
				isLoggedInUsingIMEI = false;
				loginState = LoginState.LoginSuccess;
				loginReason = LoginReason.None;
				// Wakes a waiting refreshToken, which sees LoginSuccess and returns true.
				if (refreshTokenSemaphore != null)
					refreshTokenSemaphore.release();

				notifyLoginStateChange();
			}
			else
			{
				// A rejected login during a background attempt retries just like an empty token.
				if (loginState == LoginState.TryingInBackground)
				{
					loginWithOtpDelayed();
				}
				else
				{
					if (loginState == LoginState.Refreshing)
					{
						loginState = LoginState.Failed;
						loginReason = LoginReason.FailedRefreshing;
					}
					else if (loginResult.getLoginReason() == com.pelberen.sdk.models.LoginReason.UpdateVersionRequired)
					{
						loginState = LoginState.Failed;
						loginReason = LoginReason.UpdateVersionRequired;
						// Marks the app version as outdated; this branch posts no event.
						applicationVersionsService.setRequiredUpdateVersion(VersionStatus.OUT_DATED);
					}
					else
					{
						loginState = LoginState.Failed;
						// Maps the SDK's reason onto the app's LoginReason.
						loginReason = LoginReason.from(loginResult.getLoginReason());
						notifyLoginStateChange();
					}
					if (refreshTokenSemaphore != null)
						refreshTokenSemaphore.release();
				}
			}
		}

		@Override
		public void onCriticalError()
		{
			// Clearing the stored token makes the next OTP login() end as Failed with
			// TokenRequired instead of retrying.
			settingsService.setUserToken(null);
			loginState = LoginState.LoggedOut;
			loginReason = LoginReason.TokenRequired;
			notifyLoginStateChange();
		}

		@Override
		public void onTooManyRetiesException()
		{
			// This and the handlers below follow the onCriticalError pattern: drop the token, log
			// out, and post the specific reason.
			settingsService.setUserToken(null);
			loginState = LoginState.LoggedOut;
			loginReason = LoginReason.OtpTooManyRetries;
			notifyLoginStateChange();
		}

		@Override
		public void onOtpSessionTimeout()
		{
			settingsService.setUserToken(null);
			loginState = LoginState.LoggedOut;
			loginReason = LoginReason.RequestOtpNetwork;
			notifyLoginStateChange();
		}

		@Override
		public void onInvalidPhoneNumber()
		{
			settingsService.setUserToken(null);
			loginState = LoginState.LoggedOut;
			loginReason = LoginReason.InvalidPhoneNumber;
			notifyLoginStateChange();
		}

		@Override
		public void onInvalidVerificationCode()
		{
			settingsService.setUserToken(null);
			loginState = LoginState.LoggedOut;
			loginReason = LoginReason.InvalidVerificationCode;
			notifyLoginStateChange();
		}

		@Override
		public void onUserNotExist()
		{
			settingsService.setUserToken(null);
			loginState = LoginState.LoggedOut;
			loginReason = LoginReason.OtpUserNotExist;
			notifyLoginStateChange();
		}
	};

	/**
	 * Sets InProgress without an event, then each branch posts its own; for example, with
	 * loginType Auto it calls loginWithDeviceId, and any type not listed fails with
	 * InappropriateLoginAutoMethod.
	 */
	public void login()
	{
		sdkLoginService.setClientRole(ClientRole.Dispatcher);
		loginState = LoginState.InProgress;
		if (loginType == LoginType.OTP_PCL || loginType == LoginType.OTP_FIRE_BASE
				|| loginType == LoginType.OTP_FIRE_BASE_HTTP)
		{
			loginWithOtp();
		}
		else if (loginType == LoginType.Auto)
		{
			loginWithDeviceId();
		}
		else if (loginType == LoginType.User_and_password)
		{
			loginWithUsernamePassword();
		}
		else
		{
			loginState = LoginState.Failed;
			loginReason = LoginReason.InappropriateLoginAutoMethod;
			notifyLoginStateChange();
		}
	}

	private void initializeOtpController(LoginType loginType, AppSettings appSettingsModel)
	{
		// OTP_PCL and OTP_FIRE_BASE_HTTP get their own controllers; every other value,
		// OTP_FIRE_BASE included, falls to the default.
		switch (loginType)
		{
			case OTP_PCL:
				baseOtpController = PelephoneOtpController_.getInstance_(context);
				break;
			case OTP_FIRE_BASE_HTTP:
				baseOtpController = FireBaseHttpOtpController_.getInstance_(context);
				break;
			default:
				baseOtpController = FireBaseOtpController_.getInstance_(context);
		}

		baseOtpController.initialize(appSettingsModel.getOtpSettings());
		// The listener is attached after initialize, so results go to this service.
		baseOtpController.setListener(otpControllerListener);
	}

	private synchronized void startLoginByImeiTimer()
	{
		// Synchronized with stopLoginByImeiTimer; while the flag is set, repeated failures keep
		// the existing schedule.
		if (loginByDeviceTimerInitialized)
		{
			return;
		}

		// A cancelled java.util.Timer cannot be scheduled again, so a new Timer is created after
		// cancelling any old one.
		if (loginByDeviceTimer != null)
		{
			loginByDeviceTimer.cancel();
		}

		long loginByDeviceSyncInterval = settingsModel.getLoginByDeviceSyncInterval();
		// Seconds to milliseconds: an interval of 30 gives a first run after 30000 ms, then one
		// every 30000 ms.
		long loginTime = TimeUnit.SECONDS.toMillis(loginByDeviceSyncInterval);

		loginByDeviceTimer = new Timer(LOG_TAG + "-loginByImeiTimer");
		try
		{
			loginByDeviceTimer.scheduleAtFixedRate(new TimerTask()
			{
				@Override
				public void run()
				{
					// Ends the task once logged in or once loginType has left Auto, for example
					// after determineOtpType.
					if (loginState == LoginState.LoginSuccess || loginType != LoginType.Auto)
					{
						cancel();
						return;
					}

					// loginWithDeviceId stops this timer first and starts a new one on failure, so
					// each retry reschedules from scratch.
					loginWithDeviceId();
				}
			}, loginTime, loginTime);
		} catch (IllegalStateException e)
		{
			Logger.error(LOG_TAG, e.toString());
		}
		Logger.debug(LOG_TAG, "start() - loginByImeiTimer was scheduled to " + loginByDeviceSyncInterval + " seconds");
		loginByDeviceTimerInitialized = true;
	}

	private synchronized void stopLoginByImeiTimer()
	{
		// Cleared first, so the next startLoginByImeiTimer builds a new timer.
		loginByDeviceTimerInitialized = false;
		if (loginByDeviceTimer != null)
		{
			loginByDeviceTimer.cancel();
		}
	}

	/**
	 * Asks for the user name and password only while none are stored; a stored pair is sent to the
	 * auth server as "userId:password".
	 */
	private void loginWithUsernamePassword()
	{
		String userName = settingsService.getUserName();
		String password = settingsService.getPassword();
		// Missing credentials log out instead of failing, with the reason asking for them.
		if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password))
		{
			loginState = LoginState.LoggedOut;
			loginReason = LoginReason.UserNameAndPasswordRequired;
		}
		else if (!pelbeRenSdk.getAndroidConnectivityManager().isConnected())
		{
			loginState = LoginState.InProgress;
			loginReason = LoginReason.WaitingForNetwork;
		}
		else
		{
			LoginResult loginResult = sdkLoginService.login(userName + ":" + password);
			boolean success = loginResult.getLoginState() == com.pelberen.sdk.models.LoginState.Success;
			loginState = success ? LoginState.LoginSuccess : LoginState.Failed;
			// The SDK's reason is copied even on success.
			loginReason = LoginReason.from(loginResult.getLoginReason());
		}
		// One event covers all three outcomes.
		notifyLoginStateChange();
	}

	private void loginWithOtp()
	{
		String userToken = settingsService.getUserToken();
		if (TextUtils.isEmpty(userToken))
		{
			Logger.error(LOG_TAG, "loginWithOtp() - Failed to read UserToken from storage");
			loginState = LoginState.Failed;
			loginReason = LoginReason.TokenRequired;
			notifyLoginStateChange();
		}
		else
		{
			// The event is posted only on entering TryingInBackground, so the delayed retries that
			// re-enter here stay silent.
			if (loginState != LoginState.TryingInBackground)
			{
				loginState = LoginState.TryingInBackground;
				loginReason = LoginReason.None;
				notifyLoginStateChange();
			}
			// The answer arrives in onRequestAccessTokenResult.
			loginByToken(userToken);
		}
	}

	private void loginByToken(String userToken)
	{
		Logger.info(LOG_TAG, "loginByToken() - requesting accessToken");
		// Needs a non-null OTP controller.
		baseOtpController.requestAccessToken(userToken);
	}

	private void getUserTokenByOtpCode(String mobileNumber, String code)
	{
		Logger.info(LOG_TAG, "getUserTokenByOtpCode() - requesting user token for phone number " + mobileNumber);
		// The controller takes the code first and the number second.
		baseOtpController.requestUserTokenByOtpCode(code, mobileNumber);
	}

	/**
	 * Returns whether the session is valid after the refresh; the device-id path returns true
	 * without checking its result.
	 */
	private boolean refreshToken()
	{
		Logger.info(LOG_TAG, "onTokenInvalid() - refreshing token");
		if (isLoggedInUsingIMEI)
		{
			loginWithDeviceId();
			return true;
		}
		else
		{
			String userToken = settingsService.getUserToken();
			if (TextUtils.isEmpty(userToken))
			{
				Logger.error(LOG_TAG, "onTokenInvalid() - Failed to read UserToken from storage");
				loginState = LoginState.LoggedOut;
				loginReason = LoginReason.TokenRequired;
				notifyLoginStateChange();
				return false;
			}
			else
			{
				// Zero permits, so the acquire below blocks until the listener releases one.
				refreshTokenSemaphore = new Semaphore(0);
				// Refreshing tells the listener to release the semaphore instead of scheduling a
				// delayed retry.
				loginState = LoginState.Refreshing;
				loginByToken(userToken);

				// wait for the access token result
				try
				{
					// Blocks the SDK's calling thread; an interrupt falls through to the state
					// check below.
					refreshTokenSemaphore.acquire(1);
				} catch (InterruptedException e)
				{
					Logger.warn(LOG_TAG, "onTokenInvalid() - InterruptedException", e);
				}
				// Cleared so later callbacks skip the release.
				refreshTokenSemaphore = null;

				// The result is read from the state that the listener set before releasing.
				if (loginState == LoginState.LoginSuccess)
				{
					Logger.info(LOG_TAG, "onTokenInvalid() - token refreshed successfully");
					return true;
				}
				else
				{
					Logger.error(LOG_TAG, "onTokenInvalid() - refresh failed");
					return false;
				}
			}
		}
	}

	private void notifyLoginStateChange()
	{
		Logger.debug(LOG_TAG, "notifyLoginStateChange " + loginState);
		// The event carries a snapshot of both fields taken at posting time.
		ServiceEventBusProvider.get().post(new LoginStateChangeEvent(loginState, loginReason));
	}

	@Background(delay = 3000)
	protected void loginWithOtpDelayed()
	{
		Logger.debug(LOG_TAG, "loginWithOtpDelayed");
		// Skips the retry if another path logged in during the delay.
		if (loginState == LoginState.LoginSuccess)
			return;

		loginWithOtp();
	}

	protected void loginWithDeviceId()
	{
		// Without phone-state permission it returns silently and the state stays as the caller
		// left it; PermissionsGrantedEvent calls login() later.
		if (!PermissionsManager.isPhoneStatePermissionGranted(context)) return;

		stopLoginByImeiTimer();
		// Offline skips the SDK call; the else branch parks the attempt for onConnectivityChange.
		if (pelbeRenSdk.getAndroidConnectivityManager().isConnected())
		{
			LoginResult loginResult = sdkLoginService.loginByDevice();
			if (loginResult.getLoginState() == com.pelberen.sdk.models.LoginState.Success)
			{
				isLoggedInUsingIMEI = true;
				loginState = LoginState.LoginSuccess;
				loginReason = LoginReason.None;
				notifyLoginStateChange();
			}
			else
			{
				loginState = LoginState.Failed;
				if (loginResult.getLoginReason() == com.pelberen.sdk.models.LoginReason.WrongData)
				{
					loginReason = LoginReason.WrongData;
				}
				else if (loginResult.getLoginReason() == com.pelberen.sdk.models.LoginReason.InappropriateLoginAutoMethod)
				{
					loginReason = LoginReason.InappropriateLoginAutoMethod;
					// Device login is refused, so the OTP type is chosen from the environment;
					// with a stored token the OTP login runs without a failure event or a timer,
					// and otherwise the timer started below cancels itself because loginType is no
					// longer Auto.
					determineOtpType();
					if (!TextUtils.isEmpty(settingsService.getUserToken()))
					{
						loginWithOtp();
						return;
					}
				}
				else
				{
					loginReason = LoginReason.UnknownResponseCode;
				}

				notifyLoginStateChange();
				// Schedules the next device-id attempt after the sync interval.
				startLoginByImeiTimer();
			}
		}
		else
		{
			loginState = LoginState.InProgress;
			loginReason = LoginReason.WaitingForNetwork;
			notifyLoginStateChange();
		}
	}

	private void determineOtpType()
	{
		// PCL environments use OTP_PCL; in any other environment, Google Play Services
		// availability chooses between the HTTP and SDK variants. Unlike initialize, the choice is
		// not saved to the settings.
		if (settingsModel.getEnvironmentType() == EnvironmentType.PCL_PROD || settingsModel.getEnvironmentType() == EnvironmentType.PCL_STAGE)
		{
			loginType = LoginType.OTP_PCL;
		}
		else
		{
			if (!GoogleUtils.isGooglePlayServicesAvailable(context))
			{
				loginType = LoginType.OTP_FIRE_BASE_HTTP;
			}
			else
			{
				loginType = LoginType.OTP_FIRE_BASE;
			}
		}
		initializeOtpController(loginType, settingsModel);
	}

	@Background
	protected void handleRequestUserTokenByOtpCodeResult(String userToken)
	{
		// The token and phone number are stored before the access-token request, whose result
		// comes back to onRequestAccessTokenResult.
		settingsService.setUserToken(userToken);
		settingsService.setUserPhoneNumber(otpPhoneNumber);
		loginByToken(userToken);
	}

	/**
	 * ASYNC runs login() on a separate thread, so the poster is never blocked by the SDK calls.
	 */
	@SuppressWarnings("unused")
	@Subscribe(sticky = true, threadMode = ThreadMode.ASYNC)
	public void onEvent(PermissionsGrantedEvent  event)
	{
		login();
	}

	@SuppressWarnings("unused")
	@Subscribe(sticky = true)
	public void onEvent(final AppSettingsChangedEvent event)
	{
		// Before the first model is set, the event only stores it.
		if (settingsModel != null)
		{
			if (baseOtpController != null)
			{
				// A new type needs a different controller, built from the new settings.
				if (event.NewSettingsModel.getLoginType() != settingsModel.getLoginType())
				{
					initializeOtpController(event.NewSettingsModel.getLoginType(), event.NewSettingsModel);
				}
				else
				{
					// settingsModel still holds the previous settings here (it is replaced at the
					// end), so the new model's OTP settings are taken.
					baseOtpController.initialize(event.NewSettingsModel.getOtpSettings());
				}
			}

			// Changing the login type drops the stored user token and logs out with TokenExpired;
			// the next sign-in takes the new type.
			if (event.NewSettingsModel.getLoginType() != settingsModel.getLoginType())
			{
				// The SDK is given the new type and its own state is reset as well.
				loginType = event.NewSettingsModel.getLoginType();
				sdkLoginService.setLoginType(loginType);
				sdkLoginService.resetLoginState();
				settingsService.setUserToken(null);
				loginState = LoginState.LoggedOut;
				loginReason = LoginReason.TokenExpired;
				notifyLoginStateChange();
			}
			else if (event.NewSettingsModel.getEnvironmentType() != settingsModel.getEnvironmentType())
			{
				// Same type but a new environment: the stored-token OTP login runs again.
				loginWithOtp();
			}
		}
		// Replaced last so the comparisons above still see the previous model.
		settingsModel = event.NewSettingsModel;
	}
}
