/*
 * Defines the contract of a backend API client, with no implementation behind it. It covers
 * session and token access, connection and feature checks, and callback and observer registration.
 * Factory methods build requests that return ProfileResult, and helpers cover notifications,
 * activity launches, stream uploads, geocoding and settings. Behaviour, including threading and
 * null handling, is left to implementations.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import java.io.File;
import java.io.InputStream;
import java.util.List;

public interface VwApiClient
{
	ApiSession getSession();

	boolean hasFeature(String feature);

	boolean isConnected();

	void notifyCallback(UserProfile userProfile, String action);

	void registerCallback(Action callback);

	void unregisterCallback(Action callback);

	void registerObserver(EventListener observer);

	void unregisterObserver(EventListener observer);

	void onSessionExpired();

	void refreshToken();

	void logout();

	void handleIntent(Intent intent);

	void clearCache();

	void resetState();

	ProfileResult createRequest(String path, String method, String body);

	/**
	 * parts uses android.util.Pair from the imports, pairing a name with a value of any type.
	 */
	ProfileResult createUploadRequest(String path, String type, File file, List<Pair<String, ?>> parts, boolean octetStream);

	ProfileResult createDeleteRequest(String path);

	void showNotification(Context context, Intent intent, Intent dismissIntent, int notificationId, String message);

	ProfileResult getRefreshRequest();

	void startActivityForResult(Context context, Intent intent, int requestCode);

	void storeToken(String accessToken);

	String getAccessToken();

	String getUserId();

	ProfileResult createSessionRequest(String method, String url);

	String getIdString(long timestamp);

	void uploadStreams(de.daldazo.avacar.backend_integration.configuration.AbstractConfiguration profile, List<InputStream> streams);

	String reverseGeocode(double latitude, double longitude);

	String getSetting(String key);

	/**
	 * Same inputs as createRequest plus a boolean whose effect is set by the implementation.
	 */
	ProfileResult createRequestWithFlag(String path, String method, String body, boolean flag);

	String buildUrl(String host, String path);

	/**
	 * Returns the support-library Pair type, not the android.util.Pair used for upload parts.
	 */
	android.support.v4.util.Pair<Boolean, String> getStatusPair();

	void clearSession();
}
