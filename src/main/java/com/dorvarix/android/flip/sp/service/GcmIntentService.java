/*
 * Handles intents forwarded by GcmBroadcastReceiver. A registration reply stores the device id and
 * posts it to the server; error, deleted and ordinary messages go to sendNotification.
 * sendNotification either starts a background download of one issue or saves an email and shows a
 * notification. A download gets one AsyncDownloadTask per group of the matching issue. The
 * large-image finish of each task feeds the finishedGroups counter, and when every group is done
 * SpApp's downloading issue is cleared and a completion notice appears.
 */
package com.dorvarix.android.flip.sp.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.dorvarix.android.flip.service.ImageDownloadService;
import com.dorvarix.android.flip.sp.Constant;
import com.dorvarix.android.flip.sp.SpApp;
import com.dorvarix.android.flip.sp.activity.EmailActivity;
import com.dorvarix.android.flip.sp.activity.MainActivity;
import com.dorvarix.android.flip.sp.dao.AppDao;
import com.dorvarix.android.flip.sp.dao.EmailDao;
import com.dorvarix.android.flip.sp.dao.GetVersionDao;
import com.dorvarix.android.flip.sp.model.AppContent;
import com.dorvarix.android.flip.sp.model.Email;
import com.dorvarix.android.flip.sp.model.GroupItem;
import com.dorvarix.android.flip.sp.model.SetItem;
import com.dorvarix.android.flip.sp.model.SetsItem;
import com.dorvarix.android.flip.sp.util.PreferencesUtils;
import com.dorvarix.android.flip.util.GcmUtil;
import com.dorvarix.android.flip.util.NetworkStateUtils;
import com.dorvarix.android.flip.util.StringUtils;
import com.dorvarix.android.skypost.R;
import com.dorvarix.flip.gallery.widget.GetImageFile;

import java.util.ArrayList;
import java.util.List;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a
 * partial wake lock for this service while the service does its work. When the
 * service is finished, it calls {@code completeWakefulIntent()} to release the
 * wake lock.
 */
public class GcmIntentService extends IntentService {

	
	/**
	 * Counts groups whose large images have finished and is compared with bookSize to detect the
	 * end of the whole issue; it is only ever increased.
	 */
	private int finishedGroups;
	/**
	 * Every email notification uses this id, so a new one replaces the previous one instead of
	 * stacking.
	 */
	public static final int NOTIFICATION_ID = 1;
	/**
	 * A separate id, so the completion notice does not replace an email notification.
	 */
	public static final int DOWNLOADED_ID = 2;
	NotificationCompat.Builder builder;
	/**
	 * Set by downloadBooks before startDownload builds the target folders from it.
	 */
	String rootpath;
	private NotificationManager mNotificationManager;
	/**
	 * The list held by SpApp; downloadBooks must fetch it before any AsyncDownloadTask is built,
	 * because the task's constructor adds to it.
	 */
	private List<Integer> notificationIds;
	private static final String TAG = GcmIntentService.class.getSimpleName();

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		// Empty extras skip all handling, but the wake lock is still released below.
		if (!extras.isEmpty()) { // has effect of unparcelling Bundle

			// Filter messages based on message type. Since it is likely that
			// GCM will be extended in the future with
			// new message types, just ignore any message types you're not
			// interested in, or that you don't recognize.
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {

				sendNotification("Send error: " + extras.toString(), intent);
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {
				sendNotification(
						"Deleted messages on server: " + extras.toString(),
						intent);
				// If it's a regular GCM message, do some work.
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {

				// Holds the service for five sleeps of five seconds, about 25 seconds in all,
				// before notifying; an interrupt only cuts the current sleep short.
				for (int i = 0; i < 5; i++) {
					Log.i(TAG, "Working... " + (i + 1) + "/5 @ "
							+ SystemClock.elapsedRealtime());
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
					}
				}
				Log.i(TAG, "Completed work @ " + SystemClock.elapsedRealtime());
				sendNotification("Received: " + extras.toString(), intent);
				Log.i(TAG, "Received: " + extras.toString());
			}else {
				// Any other type is treated as a registration reply: a non-empty registration_id
				// is saved, sent with pushDevice, and the pending registration callback is
				// cancelled.
				String deviceId = extras.getString("registration_id");
				if (!StringUtils.isEmpty(deviceId)) {
					PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(this);
					Log.d(TAG, "deviceId:"+ deviceId);
					preferencesUtils.setDeviceId(deviceId);
					GetVersionDao.getInstance(this).pushDevice("123", deviceId, Constant.APPID);
					GcmUtil.cancelRegCallbackIntent();
				}
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	// An 8-digit message starts a background download of that issue;
	// any other message is stored as an email and shown as a notification
	// (msg stands for the text of a push that has none, such as a send error).
	private void sendNotification(String msg, Intent intent) {
		String title = intent.getStringExtra("title");
		// The message extra wins over msg whenever it is present.
		String content = intent.hasExtra("message") ? intent.getStringExtra("message") : msg;
		// The whole string must be eight digits: "12345678" matches, while "1234567" and
		// "12345678a" fall through to the email branch.
		if(content.matches("[0-9]{8}")){
			Log.d(TAG, "background download start..." + "====content=====" + content);
			// Without Wi-Fi the issue push is dropped, and no email or notification is made for
			// it.
			if (NetworkStateUtils.isWifiConnected(this)) {
				downloadBooks(content);
				((SpApp)this.getApplicationContext()).setDownloadingIssue(content);
			}
		}else{
			Email email = new Email();
			email.setTitle(title);
			email.setContent(content);
			email.setStatus(Constant.STATUS_NO);
			// Saving is handed to CreateEmailAsyncTask rather than done inline; the notification
			// below is posted without waiting for it.
			CreateEmailAsyncTask createEmailAsyncTask = new CreateEmailAsyncTask();
			createEmailAsyncTask.execute(email);
			
			mNotificationManager = (NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// Tapping the notification opens EmailActivity with menuHeader false and toMain true.
			Intent to_email = new Intent(this, EmailActivity.class);
			to_email.putExtra("menuHeader", false);
			to_email.putExtra("toMain", true);
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
			to_email, 0);
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					this).setSmallIcon(R.drawable.app_icon)
					.setContentTitle(intent.getStringExtra("title"))
					.setContentText(content);
			
			mBuilder.setContentIntent(contentIntent);
			mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
		}
	}
	
	private void downloadBooks(String content) {
		notificationIds = ((SpApp) this.getApplicationContext()).getNotificationIds();
		rootpath = PreferencesUtils.getInstance(this)
		.getRootpath();
		// A null AppContent ends the download with no notice.
		AppContent appContent = AppDao.getInstance(this).getInfos();
		if (appContent == null) {
			return;
		}
		// Only the first SetsItem is searched, and only when its id is "SP"; the first SetItem
		// whose date equals content is taken, and with no match nothing is downloaded.
		SetsItem setsItem = appContent.getItems().get(0);
		SetItem notification_item = null;
		if(setsItem.getId().equals("SP")){
			for(SetItem setItem : setsItem.getItems()){
				if(setItem.getDate().equals(content)){
					notification_item = setItem;
					break;
				}
			}
		}
		if(notification_item != null){
			startDownload(notification_item,setsItem);
		}
	}

	private void startDownload(SetItem issue, SetsItem appinfo) {
		String mcode = issue.getDate();
		// When the date is empty or null, the issue name is used as the folder name instead.
		if ("".equals(mcode)||mcode==null) {
			mcode = issue.getName();
		}
		// Each AsyncDownloadTask gets this group count as bookSize, the target that finishedGroups
		// must reach.
		final int size = issue.getItems().size();
		for (int i = 0; i < issue.getItems().size(); i++) {
			GroupItem group = issue.getItems().get(i);
			// start and end must be decimal integers; otherwise parseInt throws
			// NumberFormatException and the remaining groups are never started.
			int start = Integer.parseInt(group.getImagesItem().getStart());
			int end = Integer.parseInt(group.getImagesItem().getEnd());
			ArrayList<String> images = GetImageFile.getImagesUrl(start, end,
					appinfo.getPrefix(), null, null, issue.getDate(), group.getImagesItem().getLarge());
			
			ArrayList<String> smallimages = GetImageFile.getImagesUrl(start, end,
					appinfo.getPrefix(), null, null, issue.getDate(), group.getImagesItem().getSmall());
			// Example: rootpath "/r", set id "SP", mcode "12345678" and group code "A" give
			// "/r/SP/12345678/A/large"; the next line gives the same path ending in "/small".
			String targetPaths = rootpath + "/" + appinfo.getId() + "/" + mcode + "/" + group.getCode() + "/large";
			String targetSmallPaths = rootpath + "/" + appinfo.getId() + "/" + mcode + "/" + group.getCode() + "/small";
			
			// Adding the group index gives each group its own notification id, so each group's
			// progress notice can be cancelled on its own.
			int notificationId = 654654650 + i;
			String code = group.getCode();
			AsyncDownloadTask task = new AsyncDownloadTask(smallimages,
					images, notificationId, code, mcode,size);
			// Order matters: doInBackground reads paths[0] as the large folder and paths[1] as the
			// small one.
			task.execute(targetPaths,targetSmallPaths);
		}
	}

	/**
	 * Downloads one group's images: the small and large lists go to separate ImageDownloadService
	 * instances, and only the large one reports its finish back to the service.
	 */
	private final class AsyncDownloadTask extends AsyncTask<String, Integer, String> {
		List<String> largeimages;
		List<String> smallimages;
		int notificationId;
		String code;
		String date;
		int bookSize;

		public AsyncDownloadTask(List<String> smallimages,List<String> images,
				int notificationId, String code, String date,int size) {
			this.smallimages = smallimages;
			this.largeimages = images;
			this.notificationId = notificationId;
			this.code = code;
			this.date = date;
			this.bookSize = size;
			// The id is recorded in SpApp's shared list as soon as the task is built, before it
			// runs.
			notificationIds.add(notificationId);
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... paths) {
			// trim removes any surrounding whitespace from the folder paths built in
			// startDownload.
			final String localPath = paths[0].trim();
			final String localSmallPath = paths[1].trim();
			ImageDownloadService largeDownloadService = new ImageDownloadService(localPath, largeimages,
							new ImageDownloadService.DownloadStateListener() {
								@Override
								public void onFailed() {
								}
								@Override
								public void onFinish() {
									// The group counts as done when its large images finish: its
									// progress notice is removed, and when the counter reaches
									// bookSize the issue is marked as no longer downloading.
									removeNotification(notificationId);
									finishedGroups++;
									if(finishedGroups ==bookSize){
										((SpApp)GcmIntentService.this.getApplicationContext()).setDownloadingIssue("");
										showDownloadedNotification();
									}
								}
								@Override
								public void onCancel() {
									
								}
								@Override
								public void addAFile(int index) {
									
								}
							});
			ImageDownloadService smallDownloadService = new ImageDownloadService(localSmallPath, smallimages,
					new ImageDownloadService.DownloadStateListener() {
						@Override
						public void onFailed() {
						}
						@Override
						public void onFinish() {
							
						}
						@Override
						public void onCancel() {
							
						}
						@Override
						public void addAFile(int index) {
							
						}
					});
					// Small images are started before large ones.
					smallDownloadService.startDownload();
					largeDownloadService.startDownload();
			return null;
		}


		@Override
		protected void onPostExecute(String result) {
			// Posts the group's progress notice under notificationId, the id that
			// removeNotification later cancels.
			showCustomizeNotification(code, date, notificationId);
		}

	}

	@SuppressWarnings("deprecation")
	private void showCustomizeNotification(String code, String date, int notificationID) {
		String tickerText = code + date + "\u958b\u59cb\u4e0b\u8f09";
		// Adding 10000 to when stamps the notification ten seconds after the current time.
		long when = System.currentTimeMillis();
		final Notification notification = new Notification(R.drawable.download_alt, tickerText,
				when + 10000);
		// FLAG_INSISTENT makes the notification sound repeat until the notification is cancelled
		// or the notification window is opened.
		notification.flags = Notification.FLAG_INSISTENT;
		RemoteViews customview = new RemoteViews(getPackageName(),
				R.layout.notification);
		customview.setImageViewResource(com.dorvarix.android.flip.R.id.image, R.drawable.download_alt);
		customview.setTextViewText(com.dorvarix.android.flip.R.id.text, code + " " + date + "\u6b63\u5728\u4e0b\u8f09");
		notification.contentView = customview;
		PendingIntent notificationIntent = PendingIntent.getActivity(this, 0,
				new Intent(""), 1048576);
		notification.contentIntent = notificationIntent;
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(notificationID, notification);
	}
	
	
	/**
	 * Tapping opens MainActivity; FLAG_CANCEL_CURRENT replaces any earlier pending intent of the
	 * same kind.
	 */
	private void showDownloadedNotification() {
		mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent ai = new Intent(this, MainActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, ai,
				PendingIntent.FLAG_CANCEL_CURRENT);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this).setSmallIcon(R
				.drawable.app_icon)
				.setContentTitle("")
				.setContentText(
						this.getResources().getString(
								R.string.schedule_download_finish));
		mBuilder.setContentIntent(contentIntent);
		mNotificationManager.notify(DOWNLOADED_ID, mBuilder.build());
	}

	
	/**
	 * Cancels one group's progress notice by its id, called when that group's large images finish.
	 */
	private void removeNotification(int notificationId) {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(notificationId);
	}
	
	
	/**
	 * Writes one Email through EmailDao in doInBackground; only params[0] is saved, and nothing is
	 * reported back.
	 */
	private class CreateEmailAsyncTask extends AsyncTask<Email, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(Email... params) {
			EmailDao.getInstance(GcmIntentService.this).createEmail(params[0]);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
		}
	}
	
}
