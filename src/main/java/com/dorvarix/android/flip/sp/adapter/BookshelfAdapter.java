/*
 * Builds one cover card per book into a FlexboxLayout and drives each book's page-image download,
 * pause, resume, delete and open-in-gallery actions. addItem inflates the cards and stores a
 * ViewHolder per row on the layout. getItem must run afterwards: it reads those holders back,
 * fills the text, picks which buttons show from the number of large images already on disk, and
 * attaches click handlers. Download and resume start an AsyncDownloadTask, which creates a large
 * and a small ImageDownloadService and registers both in two maps keyed by a per-row index string;
 * later clicks look them up there to pause or cancel. Progress comes back through publishProgress
 * and updates the card, the status notification and the item's download state.
 */
package com.dorvarix.android.flip.sp.adapter;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.flexbox.FlexboxLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dorvarix.android.flip.service.ImageDownloadService;
import com.dorvarix.android.flip.sp.Constant;
import com.dorvarix.android.flip.sp.SpApp;
import com.dorvarix.android.flip.sp.activity.GalleryActivity;
import com.dorvarix.android.flip.sp.activity.MainActivity;
import com.dorvarix.android.flip.sp.dao.BookLastViewDao;
import com.dorvarix.android.flip.sp.dao.BookMarksDao;
import com.dorvarix.android.flip.sp.model.BookInfoItem;
import com.dorvarix.android.flip.sp.model.BookLastView;
import com.dorvarix.android.flip.sp.model.BookMarks;
import com.dorvarix.android.flip.sp.util.PreferencesUtils;
import com.dorvarix.android.flip.util.DateUtils;
import com.dorvarix.android.flip.util.ImageUtility;
import com.dorvarix.android.flip.util.NetworkStateUtils;
import com.dorvarix.android.skypost.R;
import com.dorvarix.flip.gallery.widget.GetImageFile;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A plain class, not an Android Adapter: the caller hands in the container and the list, then
 * calls addItem followed by getItem.
 */
public class BookshelfAdapter{

	/**
	 * Application object; it supplies the shared notification id list and is given both service
	 * maps once a task has started its services.
	 */
	private SpApp appState;
	/**
	 * Read once in the constructor; each book's images live under rootpath/setsId/date/code/large
	 * and the same path ending in small.
	 */
	private String rootpath;
	private  Context mContext;
	/**
	 * Entry 0 of this list gets no card, because both addItem and getItem start their loops at 1.
	 */
	private List<BookInfoItem> bookInfoLists;
	protected LayoutInflater layoutInflater;
	// 大图下载服务类
	private Map<String, ImageDownloadService> largeImageDownloadServices = Collections.synchronizedMap(new HashMap<String, ImageDownloadService>());
	// 小图下载服务类
	private Map<String, ImageDownloadService> smallImageDownloadServices = Collections.synchronizedMap(new HashMap<String, ImageDownloadService>());
	/**
	 * Receives the inflated cards and also stores each card's ViewHolder as a keyed tag.
	 */
	private FlexboxLayout fl;
	NotificationManager notificationManager;
	/**
	 * Shared list taken from the application; each AsyncDownloadTask constructor appends its id,
	 * and this class only ever appends to it.
	 */
	private List<Integer> notificationIds;
	private FirebaseAnalytics firebaseAnalytics;
	
	/**
	 * The application context must be an SpApp, otherwise the cast throws ClassCastException.
	 */
	public BookshelfAdapter(Context context, FlexboxLayout fl, List<BookInfoItem> bookInfoLists) {
		this.mContext = context;
		this.fl=fl;
		this.bookInfoLists = bookInfoLists;
		layoutInflater = LayoutInflater.from(context);
		appState = ((SpApp) mContext.getApplicationContext());
		notificationIds=appState.getNotificationIds();
		rootpath = PreferencesUtils.getInstance(mContext).getRootpath();
		notificationManager = (NotificationManager) mContext.getSystemService(mContext.NOTIFICATION_SERVICE);
		firebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
	}

	/**
	 * Creates one card per book from index 1 on; a list of 5 items gives 4 cards, with holders
	 * tagged at R.id.tag_id+1 through R.id.tag_id+4.
	 */
	public void addItem(){
		
		for (int i = 1; i < bookInfoLists.size(); i++) {

			ViewHolder holder = new ViewHolder();
			// Inflating with a null parent drops the root's layout_ attributes, so the card takes
			// the FlexboxLayout's default layout params when it is added.
			LinearLayout linearLayout = (LinearLayout)layoutInflater.inflate(R.layout.item_bookinfo_layout, null);
			holder.bookinfoCover=(ImageView) linearLayout.findViewById(R.id.bookinfo_cover);
			holder.bookSize=(TextView) linearLayout.findViewById(R.id.booksize);
			holder.bookinfoDate=(TextView) linearLayout.findViewById(R.id.bookinfo_date);
			holder.bookinfoWeek=(TextView) linearLayout.findViewById(R.id.bookinfo_week);
			holder.bookinfoPages=(TextView) linearLayout.findViewById(R.id.bookinfo_pages);
			holder.downloadLayout=(LinearLayout) linearLayout.findViewById(R.id.download_layout);
			holder.pauseLayout=(LinearLayout) linearLayout.findViewById(R.id.pasue_layout);
			holder.continueLayout=(LinearLayout) linearLayout.findViewById(R.id.continue_layout);
			holder.readLayout=(LinearLayout) linearLayout.findViewById(R.id.read_layout);
			holder.deleteLayout=(LinearLayout) linearLayout.findViewById(R.id.delete_layout);
			holder.downloadProgress=(ProgressBar) linearLayout.findViewById(R.id.download_progress);
			holder.downloadText=(TextView) linearLayout.findViewById(R.id.download_text);
					
			fl.addView(linearLayout);
			// Each holder is stored on fl under R.id.tag_id + i. getItem and
			// AsyncDownloadTask.onProgressUpdate (through tagNum) read it back with the same sum,
			// so all three must stay in step.
			fl.setTag(R.id.tag_id+i, holder);

		}

	}
	/**
	 * Must run after addItem, since it fetches each row's holder by tag. For each row it counts
	 * image files on disk, sets the text and the visible buttons, and wires click handlers that
	 * capture this row's paths, holder, item and page range.
	 */
	public void getItem(){
		for(int i = 1; i < bookInfoLists.size(); i ++){
			final BookInfoItem bookInfoItem = bookInfoLists.get(i);
			final ViewHolder holder=(ViewHolder)fl.getTag(R.id.tag_id+i);
			// Example: rootpath "/data", setsId "A", date "20170315" and code "B" give
			// /data/A/20170315/B/large.
			final String largepath = rootpath + File.separator + bookInfoItem.getSetsId() + File.separator + bookInfoItem.getDate()
					+ File.separator + bookInfoItem.getCode() + File.separator + "large";
			final String smallpath = rootpath + File.separator + bookInfoItem.getSetsId() + File.separator + bookInfoItem.getDate()
					+ File.separator + bookInfoItem.getCode() + File.separator + "small";
			final File largeF = new File(largepath);
			final File smallF = new File(smallpath);
			int largeDownloadedSize = 0;
			// The number of entries in the directory is taken as the number of pages downloaded; a
			// directory that does not exist counts as zero.
			if (largeF.isDirectory())
				largeDownloadedSize = largeF.list().length;
			int smallDownloadedSize = 0;
			if (smallF.isDirectory())
				smallDownloadedSize = smallF.list().length;

			// Dates arrive as yyyyMMdd and are shown as dd.MM.yy, so "20170315" becomes
			// "15.03.17". On ParseException, mDate and date both stay null and are used as null
			// below.
			SimpleDateFormat sdf=new SimpleDateFormat("dd.MM.yy");
			String mDate = null;
			SimpleDateFormat fmt=new SimpleDateFormat("yyyyMMdd");
			Date date = null;
			try {
				mDate=sdf.format(fmt.parse(bookInfoItem.getDate()));
				date=fmt.parse(bookInfoItem.getDate());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			String mWeek=DateUtils.getWeekOfDate(date);


			ImageUtility.displayImage(bookInfoItem.getPrefix() +
					bookInfoItem.getDate() + "/" + bookInfoItem.getCover(), holder.bookinfoCover);

			holder.bookinfoDate.setText(mDate);

			// Integer.parseInt throws NumberFormatException for non-numeric bounds. The range is
			// inclusive: start "1" and end "24" give 24 pages.
			final int start = Integer.parseInt(bookInfoItem.getStart());
			final int end = Integer.parseInt(bookInfoItem.getEnd());
			final int totalPages = end - start + 1;


			holder.bookinfoWeek.setText(mWeek);


			holder.bookSize.setText(bookInfoItem.getSize()+"MB");

			holder.bookinfoPages.setText(largeDownloadedSize+"/"+totalPages+"頁");
			
			// Per-row key for the two service maps, formed by appending the row number to a fixed
			// digit string. Every handler of this row and its download task use this same value.
			final String index="2131231235"+i;
			// A final copy of the loop index, so the anonymous listeners can capture it.
			final int position = i;
			// If the counts match, only the read button shows. A count between zero and the total
			// shows a paused row with its progress. A count of zero, or one above the total,
			// leaves the inflated layout untouched. Example: 7 of 20 pages shows 35%.
			if(largeDownloadedSize==totalPages){
				holder.bookinfoCover.getDrawable().setAlpha(255);
				holder.pauseLayout.setVisibility(View.GONE);
				holder.continueLayout.setVisibility(View.GONE);
				holder.downloadLayout.setVisibility(View.GONE);
				holder.readLayout.setVisibility(View.VISIBLE);
				bookInfoItem.setDownloadstate(Constant.DOWNLOAD_COMPLETE);
			}else if(largeDownloadedSize>0&&largeDownloadedSize<totalPages){
				holder.downloadProgress.setVisibility(View.VISIBLE);
				holder.downloadText.setVisibility(View.VISIBLE);
				holder.downloadProgress.getProgressDrawable().setAlpha(153);
				// Alpha 127 of 255 dims the cover while a book is incomplete; 255 is restored on
				// completion or delete.
				holder.bookinfoCover.getDrawable().setAlpha(127);
				holder.downloadText.setText(bookInfoItem.getSize()+"MB "+mContext.getResources().getString(R.string.in_download)+(largeDownloadedSize*100/totalPages)+"%");
				holder.downloadProgress.setProgress(largeDownloadedSize*100/totalPages);
				holder.pauseLayout.setVisibility(View.GONE);
				holder.continueLayout.setVisibility(View.VISIBLE);
				holder.downloadLayout.setVisibility(View.GONE);
				holder.readLayout.setVisibility(View.GONE);
				bookInfoItem.setDownloadstate(Constant.DOWNLOAD_PAUSE);
			}
			// A cover click cancels any running download for this row and moves a card that is not
			// yet readable into the paused look before it opens the gallery.
			holder.bookinfoCover.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v) {
					// Static flag on MainActivity; while it is set, the cover and download buttons
					// only show a toast.
					if(MainActivity.isDelete){
						Toast.makeText(mContext, mContext.getResources().getString(R.string.remove_delete), Toast.LENGTH_SHORT).show();
					}else{
						// The maps hold services only once this row's task has registered them in
						// doInBackground, so before that both lookups return null.
						ImageDownloadService imageDownloadService=largeImageDownloadServices.get(index);
						ImageDownloadService imageSmallDownloadService=smallImageDownloadServices.get(index);
						if (imageDownloadService != null) {
							imageDownloadService.cancelDownload();
							imageSmallDownloadService.cancelDownload();
						}

						if(holder.readLayout.getVisibility()!=View.VISIBLE){
							holder.bookinfoCover.getDrawable().setAlpha(127);
							holder.downloadProgress.setVisibility(View.VISIBLE);
							holder.downloadText.setVisibility(View.VISIBLE);
							holder.downloadLayout.setVisibility(View.GONE);
							holder.pauseLayout.setVisibility(View.GONE);
							holder.continueLayout.setVisibility(View.VISIBLE);
							bookInfoItem.setDownloadstate(Constant.DOWNLOAD_PAUSE);
						}
						toGallery();
					}
				}
				
				// Recounts the files when clicked, so the counts passed on include pages fetched
				// since getItem ran. The gallery receives the URL lists for both sizes, the paths,
				// the page total and the key.
				private void toGallery(){
					int largeDownloadedSize = 0;
					if (largeF.isDirectory())
						largeDownloadedSize = largeF.list().length;
					int smallDownloadedSize = 0;
					if (smallF.isDirectory())
						smallDownloadedSize = smallF.list().length;
					// Both lists are built from the same start, end, prefix and date, and differ
					// only in the large or small field of the item.
					ArrayList<String> downloadLargeImages = GetImageFile.getImagesUrl(start, end, bookInfoItem.getPrefix(), null, null, bookInfoItem.getDate(), bookInfoItem.getLarge());
					ArrayList<String> downloadSmallImages = GetImageFile.getImagesUrl(start, end, bookInfoItem.getPrefix(), null, null, bookInfoItem.getDate(), bookInfoItem.getSmall());

					Intent intent = new Intent(mContext, GalleryActivity.class);
					intent.putExtra("className", mContext.getClass().getSimpleName());
					intent.putExtra("prefix", bookInfoItem.getPrefix());
					intent.putExtra("date", bookInfoItem.getDate());
					intent.putExtra("large", bookInfoItem.getLarge());
					intent.putExtra("small", bookInfoItem.getSmall());
					intent.putExtra("totalPages", totalPages);
					intent.putExtra("largepath", largepath);
					intent.putExtra("smallpath", smallpath);
					intent.putExtra("largeDownloadedSize", largeDownloadedSize);
					intent.putExtra("smallDownloadedSize", smallDownloadedSize);
					intent.putStringArrayListExtra("downloadLargeImages", downloadLargeImages);
					intent.putStringArrayListExtra("downloadSmallImages", downloadSmallImages);
					intent.putExtra("key", bookInfoItem.getKey());
					mContext.startActivity(intent);
					
					// The analytics event is logged after the activity has been started.
					Bundle params = new Bundle();
					params.putString("screen_name", "hero");
					params.putString("content_type", "flip_book");
					params.putString("title", "晴報Skypost - "+ bookInfoItem.getDate());
					firebaseAnalytics.logEvent("content_tab", params);
				}

			});

			// Blocked in delete mode. Without internet a dialog appears; if the download-limit
			// preference equals the Wi-Fi setting string, Wi-Fi is required and a tip is shown
			// otherwise; in every other case the download starts.
			holder.downloadLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					if(MainActivity.isDelete){
						Toast.makeText(mContext, mContext.getResources().getString(R.string.remove_delete), Toast.LENGTH_SHORT).show();
					}else{
						if(!NetworkStateUtils.isInternetConnected(mContext)){

							AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
							builder.setMessage(mContext.getResources().getString(R.string.no_network_title));
							// The OK listener is empty; the dialog closes through the default
							// behaviour of a dialog button.
							builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							});
							AlertDialog alert = builder.create();
							alert.show();
						}else if(PreferencesUtils.getInstance(mContext).getLimitDownload().equals(mContext.getResources().getString(R.string.setting_wifi))){
							if(NetworkStateUtils.isWifiConnected(mContext))
								toDownload();
							else
								Toast.makeText(mContext, mContext.getResources().getString(R.string.download_tips), Toast.LENGTH_LONG).show();
						}else{
							toDownload();
						}
					}
				}

				// Switches the card to the running look, sets RUNNING, derives the notification id
				// and starts a task from page 0 with the full URL lists.
				private void toDownload(){
					Bundle params = new Bundle();
					params.putString("screen_name", "hero");
					params.putString("title", "晴報Skypost - "+ bookInfoItem.getDate());
					firebaseAnalytics.logEvent("下載", params);
					
					holder.bookinfoCover.getDrawable().setAlpha(127);
					holder.downloadLayout.setVisibility(View.GONE);
					holder.pauseLayout.setVisibility(View.VISIBLE);
					holder.downloadProgress.setVisibility(View.VISIBLE);
					holder.downloadText.setVisibility(View.VISIBLE);
					bookInfoItem.setDownloadstate(Constant.DOWNLOAD_RUNNING);
					int id;
					// The date string with the position appended is parsed as a long and cast to
					// int: "20170315" and 3 give 201703153. The cast keeps only the low 32 bits if
					// the value is outside int range. A null date uses a fixed digit prefix
					// instead.
					if(bookInfoItem.getDate()!=null)
						id = (int) Long.parseLong(bookInfoItem.getDate() + position);
					else
						id= (int) Long.parseLong("156464545" + position);
					ArrayList<String> downloadLargeImages = GetImageFile.getImagesUrl(start, end, bookInfoItem.getPrefix(), null, null, bookInfoItem.getDate(), bookInfoItem.getLarge());

					ArrayList<String> downloadSmallImages = GetImageFile.getImagesUrl(start, end, bookInfoItem.getPrefix(), null, null, bookInfoItem.getDate(), bookInfoItem.getSmall());
					// tagNum is position + R.id.tag_id, the same key addItem used. The execute
					// arguments are the large path, small path and index, and doInBackground reads
					// them in that order.
					new AsyncDownloadTask(
							id, holder, bookInfoItem,
							downloadLargeImages,
							downloadSmallImages,
							0, totalPages,position+R.id.tag_id).execute(largepath, smallpath, index);
				}

			});

			// Pause is not blocked by delete mode. It marks the item PAUSE and shows continue; the
			// services are paused here only if a task has already registered them.
			holder.pauseLayout.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v) {
					
					Bundle params = new Bundle();
					params.putString("screen_name", "hero");
					firebaseAnalytics.logEvent("暫停下載", params);
					int id;
					if(bookInfoItem.getDate()!=null)
						id = (int) Long.parseLong(bookInfoItem.getDate() + position);
					else
						id= (int) Long.parseLong("156464545" + position);
					// Cancels the notification this item's download shows; the id is built exactly
					// as in toDownload.
					removeNotification(id);
				
					ImageDownloadService imageDownloadService=largeImageDownloadServices.get(index);
					ImageDownloadService imageSmallDownloadService=smallImageDownloadServices.get(index);
					holder.pauseLayout.setVisibility(View.GONE);
					holder.continueLayout.setVisibility(View.VISIBLE);
					bookInfoItem.setDownloadstate(Constant.DOWNLOAD_PAUSE);

					if (imageDownloadService != null) {
						imageDownloadService.setPause(true);
						imageSmallDownloadService.setPause(true);
					}

				}

			});

			// Same internet and Wi-Fi checks as the download button, but there is no delete-mode
			// check.
			holder.continueLayout.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v) {
					if(!NetworkStateUtils.isInternetConnected(mContext)){

						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setMessage(mContext.getResources().getString(R.string.no_network_title));
						builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						AlertDialog alert = builder.create();
						alert.show();
					}else if(PreferencesUtils.getInstance(mContext).getLimitDownload().equals(mContext.getResources().getString(R.string.setting_wifi))){
						if(NetworkStateUtils.isWifiConnected(mContext))
							toContinue();
						else
							Toast.makeText(mContext, mContext.getResources().getString(R.string.download_tips), Toast.LENGTH_LONG).show();

					}else{
						toContinue();
					}
				}

				// Resumes by starting a new task only for pages not yet on disk. Example: 8 of 20
				// large files present gives a sublist of 12 URLs and downloadedFrom 8, so the bar
				// starts at 8. The small list is trimmed by its own file count.
				private void toContinue(){
					
					Bundle params = new Bundle();
					params.putString("screen_name", "hero");
					firebaseAnalytics.logEvent("繼續下載", params);
					ImageDownloadService imageDownloadService=largeImageDownloadServices.get(index);
					ImageDownloadService imageSmallDownloadService=smallImageDownloadServices.get(index);
					holder.pauseLayout.setVisibility(View.VISIBLE);
					holder.continueLayout.setVisibility(View.GONE);
					bookInfoItem.setDownloadstate(Constant.DOWNLOAD_RUNNING);
					File file = new File(largepath);
					File fileSmll = new File(smallpath);
					int smallDowndsize=0;
					int largeDowndsize=0;
					if (fileSmll.isDirectory())
						smallDowndsize = fileSmll.list().length;
					if (file.isDirectory())
						largeDowndsize = file.list().length;
					if (largeDowndsize >= 0) {
						int id;
						if(bookInfoItem.getDate()!=null)
							id = (int) Long.parseLong(bookInfoItem.getDate() + position);
						else
							id = (int) Long.parseLong("156464545" + position);
						ArrayList<String> downloadLargeImages = GetImageFile.getImagesUrl(start, end, bookInfoItem.getPrefix(), null, null, bookInfoItem.getDate(), bookInfoItem.getLarge());

						ArrayList<String> downloadSmallImages = GetImageFile.getImagesUrl(start, end, bookInfoItem.getPrefix(), null, null, bookInfoItem.getDate(), bookInfoItem.getSmall());
						
						
						holder.bookinfoCover.getDrawable().setAlpha(127);
						 // subList needs each count to be at most totalPages and totalPages at
						 // most the list size, else it throws IndexOutOfBoundsException.
						 List<String> largeSubImages = downloadLargeImages.subList(largeDowndsize, totalPages);
						 List<String> smallSubImages = downloadSmallImages.subList(smallDowndsize, totalPages);
						new AsyncDownloadTask(
								id, holder, bookInfoItem,
								largeSubImages,
								smallSubImages,
								largeDowndsize, totalPages,position+R.id.tag_id)
								.execute(largepath, smallpath, index);
					} else {
						imageDownloadService.setDownloadContinue();
						imageSmallDownloadService.setDownloadContinue();
					}

				}

			});

			// Asks for confirmation. "Yes" removes this book's bookmarks and last-view record,
			// cancels its services, deletes its large images and resets the card to the
			// not-downloaded state.
			holder.deleteLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle(mContext.getResources().getString(R.string.delete_tips2));
					builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Bundle params = new Bundle();
							params.putString("screen_name", "hero");
							params.putString("title", "晴報Skypost - "+ bookInfoItem.getDate());
							firebaseAnalytics.logEvent("刪除報章", params);
							
							BookMarksDao bookMarksDao = BookMarksDao.getInstance(mContext);
							List<BookMarks> bookMarksList;
							// Records are looked up by date when the date is non-null and
							// non-empty, otherwise by book name.
							if(bookInfoItem.getDate()!=null && !"".equals(bookInfoItem.getDate()))
								bookMarksList = bookMarksDao.getBookMarksByDate(bookInfoItem.getDate());
							else
								bookMarksList  = bookMarksDao.getBookMarksByName(bookInfoItem.getName());
							if(bookMarksList.size() > 0)
								for(int k = 0; k < bookMarksList.size(); k++)
									bookMarksDao.deleteBookMarks(bookMarksList.get(k));

							BookLastViewDao bookLastViewDao = BookLastViewDao.getInstance(mContext);
							List<BookLastView> bookLastViewList;
							
							if(bookInfoItem.getDate()!=null && !"".equals(bookInfoItem.getDate()))
								bookLastViewList= bookLastViewDao.getBookLastViewByDate(bookInfoItem.getDate());
							else
								bookLastViewList= bookLastViewDao.getBookLastViewByName(bookInfoItem.getName());
							// Every matching bookmark is deleted, but only the first last-view
							// record.
							if(bookLastViewList.size() > 0)
								bookLastViewDao.deleteBookLastView(bookLastViewList.get(0));

							ImageDownloadService imageDownloadService=largeImageDownloadServices.get(index);
							ImageDownloadService imageSmallDownloadService=smallImageDownloadServices.get(index);
							holder.deleteLayout.setVisibility(View.GONE);
							if (imageDownloadService != null) {
								imageDownloadService.cancelDownload();
							}
							if (imageSmallDownloadService != null)
								imageSmallDownloadService.cancelDownload();

							bookInfoItem.setDownloadstate(Constant.DOWNLOAD_NOT);
							holder.downloadLayout.setVisibility(View.VISIBLE);
							holder.pauseLayout.setVisibility(View.GONE);
							holder.continueLayout.setVisibility(View.GONE);
							holder.readLayout.setVisibility(View.GONE);
							// Only files directly inside the large directory are deleted. The
							// small files and the directories stay, so a later getItem counts zero
							// large pages.
							if (largeF.listFiles() != null) {
								for (File f : largeF.listFiles()) {
									f.delete();
								}
							}
							holder.bookinfoPages.setText("0/"+totalPages+"頁");
							holder.downloadProgress.setVisibility(View.GONE);
							holder.downloadText.setVisibility(View.GONE);
							holder.bookinfoCover.getDrawable().setAlpha(255);

						}
					});
					builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

					builder.show();
				}
			});

			// The read button shows only once the large count equals the total, so both downloaded
			// counts are sent as totalPages. No URL lists are passed, unlike the cover path.
			holder.readLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {

				// Track Event
				appState.trackEvent(mContext.getResources().getString(R.string.event_download), mContext.getResources().getString(R.string.event_download) + "-" + bookInfoItem.getDate(), mContext.getResources().getString(R.string.event_download_view), null);
				Intent intent = new Intent(mContext, GalleryActivity.class);

				
					intent.putExtra("className", mContext.getClass().getSimpleName());
					intent.putExtra("prefix", bookInfoItem.getPrefix());
					intent.putExtra("date", bookInfoItem.getDate());
					intent.putExtra("large", bookInfoItem.getLarge());
					intent.putExtra("small", bookInfoItem.getSmall());
					intent.putExtra("totalPages", totalPages);
					intent.putExtra("largepath", largepath);
					intent.putExtra("smallpath", smallpath);
					intent.putExtra("largeDownloadedSize", totalPages);
					intent.putExtra("smallDownloadedSize", totalPages);
					intent.putExtra("key", bookInfoItem.getKey());
					mContext.startActivity(intent);
				}
			});
		}
	}


	/**
	 * Shows a download notification.
	 *
	 * @param code
	 * @param date
	 * @param notificationId
	 */
	private void showCustomizeNotification(String code, String date, int notificationId) {
		// Ticker text is the code, a space, the date, then the start-download string.
		final String text = code + " " + date + mContext.getResources().getString(R.string.start_download);
		CharSequence tickerText = text;
		long when = System.currentTimeMillis();
		long flashTime = when + 10000; // 10秒

		// The "when" time given here is ten seconds after the current time.
		Notification notification = new Notification(R.drawable.download_alt, tickerText, flashTime);
		// FLAG_INSISTENT repeats the notification sound until the notification is cancelled or the
		// shade is opened; removeNotification ends it.
		notification.flags = Notification.FLAG_INSISTENT;
		RemoteViews contentView = new RemoteViews(mContext.getPackageName(),
				R.layout.notification);
		
		// These view ids come from the com.dorvarix.android.flip R class, while the layout comes
		// from this package's R.
		contentView.setImageViewResource(com.dorvarix.android.flip.R.id.image, R.drawable.download_alt);
		contentView.setTextViewText(com.dorvarix.android.flip.R.id.text, code + " " + date + mContext.getResources().getString(R.string.is_downloading));
		notification.contentView = contentView;
		Intent notificationIntent = new Intent("");
		PendingIntent contentIntent = PendingIntent.getActivity(mContext,
				0, notificationIntent,
				1048576);
		notification.contentIntent = contentIntent;
		
		// Posting again with the same id replaces the earlier notification; cancel takes the same
		// id.
		notificationManager.notify(notificationId, notification);
	}


	/**
	 * Called by pause, and by the task when the large service finishes, fails or cancels and when
	 * progress reaches 100%.
	 */
	private void removeNotification(int notificationId) {
		notificationManager.cancel(notificationId);
	}

	/**
	 * Uses the background thread only to create, start and register the two services. It copies
	 * the row's views in its constructor and gets progress from the services' listener callbacks
	 * through publishProgress, with -1 meaning failure.
	 */
	private final class AsyncDownloadTask extends AsyncTask<String, Integer, String>
	{

		TextView textView,bookinfoPages;
		ProgressBar progressBar;
		LinearLayout readLayout, pauseLayout;
		List<String> largeimages;
		List<String> smallimages;
		int totalPages;
		int downloadedFrom;
		ImageView bookinfoCover;
		String size;
		BookInfoItem bookInfoItem;
		int notificationId;
		ImageDownloadService imageDownloadService;
		ImageDownloadService imageSmallDownloadService;
		String indexf;
		int tagNum;
		int downLoadFileSize;

		public AsyncDownloadTask(int notificationId,ViewHolder holder,
								 BookInfoItem bookInfoItem,
								 List<String> largeimages,
								 List<String> smallimages,
								 int downloadedFrom,
								 int totalPages,int tagNum) {
			// Runs on the thread that builds the task, before execute, so the id is recorded even
			// if the task never runs.
			notificationIds.add(notificationId);

			this.progressBar = holder.downloadProgress;
			this.textView = holder.downloadText;
			this.bookinfoPages=holder.bookinfoPages;
			this.pauseLayout = holder.pauseLayout;
			this.readLayout=holder.readLayout;
			this.size=bookInfoItem.getSize();
			this.bookinfoCover=holder.bookinfoCover;
			this.notificationId=notificationId;
			progressBar.getProgressDrawable().setAlpha(153);
			this.bookInfoItem=bookInfoItem;
			this.downloadedFrom=downloadedFrom;
			this.largeimages=largeimages;
			this.smallimages=smallimages;
			this.totalPages=totalPages;
			this.tagNum=tagNum;
		}

		/**
		 * Runs on the UI thread: it resets the counter, sizes the bar to totalPages, starts it at
		 * downloadedFrom, and shows the toast and notification.
		 */
		@Override
		protected void onPreExecute() {
			downLoadFileSize = 0;
			progressBar.setMax(totalPages);
			progressBar.setProgress(downloadedFrom);
			Toast.makeText(mContext,
					mContext.getResources().getString(R.string.start_download),
					Toast.LENGTH_SHORT).show();

			showCustomizeNotification(bookInfoItem.getCode(),
					bookInfoItem.getDate(), notificationId);

		}

		/**
		 * Returns null once the services are started and registered; onPostExecute does nothing.
		 */
		protected String doInBackground(String... params) {
			final String path = params[0].trim();
			final String smallpath = params[1].trim();
			final String index = params[2].trim();
			indexf = index;
			imageDownloadService = new ImageDownloadService(
					path, largeimages,
					new ImageDownloadService.DownloadStateListener() {

						@Override
						public void onFinish() {
							removeNotification(notificationId);

							bookInfoItem.setDownloadstate(Constant.DOWNLOAD_COMPLETE);
						}
						@Override
						public void onFailed() {
							removeNotification(notificationId);
							publishProgress(-1);
						}
						@Override
						public void onCancel() {
							removeNotification(notificationId);
						}

						@Override
						public void addAFile(int count) {
							downLoadFileSize =count;
							publishProgress(downLoadFileSize);
						}
					});

			imageSmallDownloadService = new ImageDownloadService(
					smallpath, smallimages,
					new ImageDownloadService.DownloadStateListener() {
						@Override
						public void onFinish() {

						}
						@Override
						public void onFailed() {
							publishProgress(-1);
						}

						@Override
						public void addAFile(int count) {
						}

						@Override
						public void onCancel() {
						}

					});

			// The small service starts before the large one. Both are registered under index
			// afterwards, so a click before this point finds no service for this item; a pause
			// tapped meanwhile (state 303) is applied here.
			imageSmallDownloadService.startDownload();
			imageDownloadService.startDownload();

			largeImageDownloadServices.put(index,
					imageDownloadService);
			smallImageDownloadServices.put(
					index, imageSmallDownloadService);
			if (bookInfoItem.getDownloadstate() == Constant.DOWNLOAD_PAUSE) {
				imageDownloadService.setPause(true);
				imageSmallDownloadService.setPause(true);
			}
			// This local shadows the field. The maps are handed to the application so that other
			// code can reach the running services.
			SpApp appState = ((SpApp) mContext.getApplicationContext());
			appState.setLargeImageDownloadServices(
					largeImageDownloadServices);
			appState.setSmallImageDownloadServices(
					smallImageDownloadServices);
			return null;
		}
		
		 @Override
         protected void onProgressUpdate(Integer... values) {
			 // Reads the row's holder again by tagNum to reach the download, pause and continue
			 // buttons.
			 ViewHolder holder=(ViewHolder)fl.getTag(tagNum);
			// -1 means a service failed: the card shows continue, the item becomes PAUSE and both
			// services are paused.
			if (values[0] == -1) {
				holder.downloadLayout.setVisibility(View.GONE);
				holder.pauseLayout.setVisibility(View.GONE);
				holder.continueLayout.setVisibility(View.VISIBLE);
				bookInfoItem.setDownloadstate(Constant.DOWNLOAD_PAUSE);

				imageDownloadService.setPause(true);
				imageSmallDownloadService.setPause(true);
			} else {
				// Example: resuming from 8 of 20 with a count of 4 gives 12 pages, so the text
				// reads "12/20頁" at 60%. per is 100 when the sum equals totalPages.
				int per = 100 * (values[0]+downloadedFrom) / totalPages;
				bookinfoPages.setText((values[0]+downloadedFrom)+"/"+totalPages+"頁");
				textView.setText(size+"MB "+mContext.getResources().getString(R.string.in_download) + per + "%");
				progressBar.setProgress(values[0]+downloadedFrom);
				if(per==100){
					bookinfoCover.getDrawable().setAlpha(255);
					Toast.makeText(mContext,
							mContext.getResources().getString(R.string.download_complete),
							Toast.LENGTH_SHORT).show();
					bookInfoItem.setDownloadstate(Constant.DOWNLOAD_COMPLETE);
					removeNotification(notificationId);
					progressBar.setVisibility(View.INVISIBLE);
					textView.setVisibility(View.INVISIBLE);
					pauseLayout.setVisibility(View.GONE);
					readLayout.setVisibility(View.VISIBLE);
					// Removing the entries means later clicks on this row find no service to pause
					// or cancel.
					largeImageDownloadServices.remove(indexf);
					smallImageDownloadServices.remove(indexf);
				}
			}

		    }

		@Override
		protected void onPostExecute(String result) {
		}

	}

	/**
	 * Holds one card's views; addItem stores it as a tag on fl, and getItem and onProgressUpdate
	 * read it back.
	 */
	static public class ViewHolder {
		public LinearLayout downloadLayout, pauseLayout, continueLayout, readLayout,deleteLayout;
		public ImageView bookinfoCover;
		public TextView bookinfoDate,downloadText, bookinfoWeek, bookinfoPages, bookSize;
		public ProgressBar downloadProgress;
	}

}
