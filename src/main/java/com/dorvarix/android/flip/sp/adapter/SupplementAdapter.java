/*
 * Builds one row per supplement inside a supplied LinearLayout and drives each row's download,
 * pause, resume, delete and read actions. addItem inflates the rows and stores a ViewHolder on the
 * container per index. getItem must run after it: it reads those holders back, derives each row's
 * state from how many files sit in its large-image folder, and wires the click listeners. A
 * download runs as an AsyncDownloadTask, which creates one ImageDownloadService for large images
 * and one for small images. It registers both in two static maps under a string key, so later
 * clicks can pause, resume or cancel them. Progress reaches the UI through publishProgress and a
 * status-bar notification whose id is built from the item's date and row index.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvarix.android.flip.service.ImageDownloadService;
import com.dorvarix.android.flip.sp.Constant;
import com.dorvarix.android.flip.sp.SpApp;
import com.dorvarix.android.flip.sp.activity.GalleryActivity;
import com.dorvarix.android.flip.sp.activity.SupplementActivity;
import com.dorvarix.android.flip.sp.dao.BookLastViewDao;
import com.dorvarix.android.flip.sp.dao.BookMarksDao;
import com.dorvarix.android.flip.sp.model.BookLastView;
import com.dorvarix.android.flip.sp.model.BookMarks;
import com.dorvarix.android.flip.sp.model.SupplementInfoItem;
import com.dorvarix.android.flip.sp.util.PreferencesUtils;
import com.dorvarix.android.flip.util.ImageUtility;
import com.dorvarix.android.flip.util.NetworkStateUtils;
import com.dorvarix.android.skypost.R;
import com.dorvarix.flip.gallery.widget.GetImageFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends nothing; it fills the container directly, so every row view exists at once and none is
 * recycled.
 */
public class SupplementAdapter
{
	private Context mContext;
	/**
	 * The list order gives each row its index, which is reused in tag keys, service-map keys and
	 * notification ids, so the list must keep its order between addItem and getItem.
	 */
	private List<SupplementInfoItem> bookInfoLists;
	/**
	 * Static and synchronized because a task's background thread writes it while UI-thread click
	 * handlers read it. The key is the decimal digits of R.id.flags followed by the row index as
	 * text. The map is shared by every adapter instance.
	 */
	public static Map<String, ImageDownloadService> largeImageDownloadServices = Collections.synchronizedMap(new HashMap<String, ImageDownloadService>());
	/**
	 * Companion of largeImageDownloadServices, holding the small-image service under the same key;
	 * handlers that fetch one also fetch the other.
	 */
	public static Map<String, ImageDownloadService> smallImageDownloadServices = Collections.synchronizedMap(new HashMap<String, ImageDownloadService>());
	protected LayoutInflater layoutInflater;
	/**
	 * Container that receives the inflated rows and also carries each row's ViewHolder as a keyed
	 * tag.
	 */
	private LinearLayout ll;

	/**
	 * Shared list taken from SpApp; each AsyncDownloadTask adds its notification id here.
	 */
	private List<Integer> notificationIds;
	private SpApp appState;
	/**
	 * Base folder, read once; each item's images go under root/setsId/name/code/large and the
	 * matching small folder.
	 */
	private String rootpath;

	/**
	 * Caches the app-wide notificationIds list from SpApp; every download task appends its id to it.
	 */
	public SupplementAdapter(Context mContext, LinearLayout ll, List<SupplementInfoItem> bookInfoLists)
	{
		this.mContext = mContext;
		this.ll = ll;
		this.bookInfoLists = bookInfoLists;
		this.layoutInflater = LayoutInflater.from(mContext);
		appState = (SpApp) mContext.getApplicationContext();
		notificationIds = appState.getNotificationIds();

		// Read only here, so a root-path preference change after construction does not reach this
		// adapter's paths.
		rootpath = PreferencesUtils.getInstance(mContext).getRootpath();

		// Used by showCustomizeNotification and removeNotification; assigned here although
		// declared further down.
		notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Inflates one row per list entry and appends it in list order. The holder is stored on the
	 * container, not on the row, under key R.id.flags + i, so getItem can find row i by index
	 * alone. An empty list adds nothing.
	 */
	public void addItem()
	{
		for (int i = 0; i < bookInfoLists.size(); i++)
		{
			ViewHolder holder = new ViewHolder();
			LinearLayout ll_item = (LinearLayout) layoutInflater.inflate(R.layout.item_supplement_layout, null);
			holder.bookinfoCover = (ImageView) ll_item.findViewById(R.id.bookinfo_cover);
			holder.bookSize = (TextView) ll_item.findViewById(R.id.booksize);
			holder.bookinfoName = (TextView) ll_item.findViewById(R.id.bookinfo_name);
			holder.bookinfoPages = (TextView) ll_item.findViewById(R.id.bookinfo_pages);
			holder.downloadLayout = (LinearLayout) ll_item.findViewById(R.id.download_layout);
			holder.pauseLayout = (LinearLayout) ll_item.findViewById(R.id.pasue_layout);
			holder.continueLayout = (LinearLayout) ll_item.findViewById(R.id.continue_layout);
			holder.readLayout = (LinearLayout) ll_item.findViewById(R.id.read_layout);
			holder.deleteLayout = (LinearLayout) ll_item.findViewById(R.id.delete_layout);
			holder.downloadProgress = (ProgressBar) ll_item.findViewById(R.id.download_progress);
			holder.downloadText = (TextView) ll_item.findViewById(R.id.download_text);

			ll.addView(ll_item);
			ll.setTag(R.id.flags + i, holder);

		}
	}

	/**
	 * Binds data and listeners for every row made by addItem; without addItem first, getTag
	 * returns null and the holder dereference fails. Each iteration captures its own final locals,
	 * so each row's listeners act only on that row's item, views and files.
	 */
	public void getItem()
	{
		for (int i = 0; i < bookInfoLists.size(); i++)
		{
			final int position = i;
			final SupplementInfoItem bookInfoItem = bookInfoLists.get(i);
			final ViewHolder holder = (ViewHolder) ll.getTag(R.id.flags + i);
			// The two paths differ only in the last segment; on binding, the large folder's file
			// count alone decides the row state.
			final String largepath = rootpath + File.separator + bookInfoItem.getSetsId() + File.separator + bookInfoItem.getName() + File.separator + bookInfoItem.getCode() + File.separator + "large";
			final String smallpath = rootpath + File.separator + bookInfoItem.getSetsId() + File.separator + bookInfoItem.getName() + File.separator + bookInfoItem.getCode() + File.separator + "small";
			final File largeDir = new File(largepath);
			final File smallDir = new File(smallpath);
			int largeSize = 0, smallSize = 0;
			// list() is called only on an existing directory; a missing folder counts as zero
			// files.
			if (largeDir.isDirectory())
			{
				largeSize = largeDir.list().length;
			}
			if (smallDir.isDirectory())
			{
				smallSize = smallDir.list().length;
			}
			ImageUtility.displayImage(bookInfoItem.getPrefix() + bookInfoItem.getName() + "/" + bookInfoItem.getCover(), holder.bookinfoCover);
			// Index as text: after R.id.flags it forms the service-map key, and after the date it
			// forms the notification id.
			final String currentId = "" + i;

			// start and end are parsed from strings, so a non-numeric value throws
			// NumberFormatException while binding. The range is inclusive: start 1 and end 20 give
			// 20 pages.
			final int start = Integer.parseInt(bookInfoItem.getStart());
			final int end = Integer.parseInt(bookInfoItem.getEnd());
			final int totalPages = end - start + 1;

			holder.bookinfoName.setText(bookInfoItem.getName());
			holder.bookSize.setText(bookInfoItem.getSize() + "MB");
			holder.bookinfoPages.setText(largeSize + "/" + totalPages + "頁");
			// Three outcomes by file count. Equal to totalPages shows Read only. Between 1 and
			// totalPages-1 shows Continue with partial progress. Zero, or more than totalPages,
			// leaves the inflated layout and the item state as they are.
			if (largeSize == totalPages) // 下載完成
			{
				holder.bookinfoCover.getDrawable().setAlpha(255);
				holder.pauseLayout.setVisibility(LinearLayout.GONE);
				holder.continueLayout.setVisibility(LinearLayout.GONE);
				holder.downloadLayout.setVisibility(LinearLayout.GONE);
				holder.readLayout.setVisibility(LinearLayout.VISIBLE);

				// The stored state is what the pause handler and doInBackground consult later.
				bookInfoItem.setDownloadstate(Constant.DOWNLOAD_COMPLETE);
			} else if (largeSize > 0 && largeSize < totalPages) // 下載中斷
			{
				holder.downloadProgress.setVisibility(LinearLayout.VISIBLE);
				holder.downloadText.setVisibility(LinearLayout.VISIBLE);
				holder.downloadProgress.getProgressDrawable().setAlpha(153);
				holder.bookinfoCover.getDrawable().setAlpha(127);
				// Integer percent: 5 of 20 files gives 100*5/20 = 25%. Here the bar gets that
				// percentage, while a running task later sets its max to totalPages and feeds it
				// page counts.
				holder.downloadText.setText(bookInfoItem.getSize() + "MB " + mContext.getResources().getString(R.string.in_download) + 100 * largeSize / totalPages + "%");
				holder.downloadProgress.setProgress(100 * largeSize / totalPages);
				holder.pauseLayout.setVisibility(LinearLayout.GONE);
				holder.continueLayout.setVisibility(LinearLayout.VISIBLE);
				holder.downloadLayout.setVisibility(LinearLayout.GONE);
				holder.readLayout.setVisibility(LinearLayout.GONE);

				bookInfoItem.setDownloadstate(Constant.DOWNLOAD_PAUSE);
			}

			// 下載完成即看圖
			holder.bookinfoCover.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// SupplementActivity.isDelete is a static flag read at click time; while it is
					// set, the cover only shows a toast.
					if (SupplementActivity.isDelete)
					{
						Toast.makeText(mContext, mContext.getResources().getString(R.string.remove_delete), Toast.LENGTH_SHORT).show();
					} else
					{
						// Opening the gallery stops this row's download. Both registered services
						// are told to cancel, and the row then shows Continue so it can be resumed
						// later.
						ImageDownloadService imageDownloadService = largeImageDownloadServices.get(R.id.flags + currentId);
						ImageDownloadService smallImageDownloadService = smallImageDownloadServices.get(R.id.flags + currentId);
						if (imageDownloadService != null)
						{
							imageDownloadService.cancelDownload();
							smallImageDownloadService.cancelDownload();
						}
						// A completed row keeps its Read state; any other row is shown as paused
						// before the gallery opens.
						if (holder.readLayout.getVisibility() != LinearLayout.VISIBLE)
						{
							holder.bookinfoCover.getDrawable().setAlpha(127);
							holder.downloadLayout.setVisibility(LinearLayout.GONE);
							holder.downloadProgress.setVisibility(LinearLayout.VISIBLE);
							holder.downloadText.setVisibility(LinearLayout.VISIBLE);
							holder.pauseLayout.setVisibility(LinearLayout.GONE);
							holder.continueLayout.setVisibility(LinearLayout.VISIBLE);

							bookInfoItem.setDownloadstate(Constant.DOWNLOAD_PAUSE);
						}
						toGallery();
					}
				}

				// Counts are taken again at click time rather than reused from binding, so the
				// gallery sees files written by a download since then.
				private void toGallery()
				{

					int largeDownloadedSize = 0;
					int smallDownloadedSize = 0;
					if (largeDir.isDirectory())
					{
						largeDownloadedSize = largeDir.list().length;
					}
					if (smallDir.isDirectory())
					{
						smallDownloadedSize = smallDir.list().length;
					}
					ArrayList<String> downloadLargeImages = GetImageFile.getImagesUrl(start, end, bookInfoItem.getPrefix(), null, null, bookInfoItem.getName(), bookInfoItem.getLarge());
					ArrayList<String> downloadSmallImages = GetImageFile.getImagesUrl(start, end, bookInfoItem.getPrefix(), null, null, bookInfoItem.getName(), bookInfoItem.getSmall());
					Intent intent = new Intent(mContext, GalleryActivity.class);
					intent.putExtra("className", mContext.getClass().getSimpleName());
					intent.putExtra("prefix", bookInfoItem.getPrefix());
					intent.putExtra("date", bookInfoItem.getDate());
					intent.putExtra("name", bookInfoItem.getName());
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

				}
			});
			// 下载全部
			holder.downloadLayout.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// Checks run in order: delete mode, any connection, then the Wi-Fi-only
					// preference. The first that fails shows a message and returns, leaving the
					// row unchanged.
					if (SupplementActivity.isDelete)
					{
						Toast.makeText(mContext, mContext.getResources().getString(R.string.remove_delete), Toast.LENGTH_SHORT).show();
						return;
					}
					if (!NetworkStateUtils.isInternetConnected(mContext))
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setMessage(mContext.getResources().getString(R.string.no_network_title));
						builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
							}
						});

						builder.create().show();
						return;
					}

					// The Wi-Fi-only rule applies when the stored limit string equals the
					// setting_wifi resource string; any other value allows downloads on any
					// connection.
					if (PreferencesUtils.getInstance(mContext).getLimitDownload().equals(mContext.getResources().getString(R.string.setting_wifi)))
					{

						if (!NetworkStateUtils.isWifiConnected(mContext))
						{
							Toast.makeText(mContext, mContext.getResources().getString(R.string.download_tips), Toast.LENGTH_LONG).show();
							return;
						} else
						{
							toDownload();
						}
					} else
					{
						toDownload();
					}

				}

				// Starts a download of all pages. The UI switches to running with Pause shown, and
				// the task gets the full URL lists with downloadedFrom 0, so progress counts from
				// zero.
				private void toDownload()
				{

					appState.trackEvent(mContext.getResources().getString(R.string.event_download), mContext.getResources().getString(R.string.event_download) + "-" + bookInfoItem.getName(), mContext.getResources().getString(R.string.event_download_download), null);
					holder.bookinfoCover.getDrawable().setAlpha(127);
					holder.downloadLayout.setVisibility(LinearLayout.GONE);
					holder.pauseLayout.setVisibility(LinearLayout.VISIBLE);
					holder.downloadProgress.setVisibility(LinearLayout.VISIBLE);
					holder.downloadText.setVisibility(LinearLayout.VISIBLE);

					bookInfoItem.setDownloadstate(Constant.DOWNLOAD_RUNNING);
					int largeDownloadedSize = 0;

					int downloadId = 0;
					// The id is the date digits followed by the position digits. For example, date
					// "20140101" and position 2 give 201401012. It serves as the notification id
					// and is added to notificationIds; digits past an int's range wrap to its low 32 bits.
					if (bookInfoItem.getDate() != null)
					{
						String key = bookInfoItem.getDate();
						downloadId = (int) Long.parseLong(key + currentId);
					} else
					{
						// When the item has no date, a fixed digit string takes its place in front
						// of the index.
						String key = "156464545";
						downloadId = (int) Long.parseLong(key + currentId);
					}
					ArrayList<String> downloadLargeImages = GetImageFile.getImagesUrl(start, end, bookInfoItem.getPrefix(), null, null, bookInfoItem.getName(), bookInfoItem.getLarge());
					ArrayList<String> downloadSmallImages = GetImageFile.getImagesUrl(start, end, bookInfoItem.getPrefix(), null, null, bookInfoItem.getName(), bookInfoItem.getSmall());
					// The holder is found by integer addition (R.id.flags + position), while the
					// service key uses string concatenation (R.id.flags + currentId). Both name
					// the same row but are different values of different types.
					new AsyncDownloadTask(downloadId, holder, bookInfoItem, downloadLargeImages, downloadSmallImages, largeDownloadedSize, totalPages, R.id.flags + position).execute(largepath, smallpath, R.id.flags + currentId);
				}
			});
			// 停止
			holder.pauseLayout.setOnClickListener(new View.OnClickListener()
			{
				// The item is marked paused even when no service is registered yet, so a task
				// still starting picks the state up after registering.
				public void onClick(View v)
				{
					appState.trackEvent(mContext.getResources().getString(R.string.event_download), mContext.getResources().getString(R.string.event_download) + "-" + bookInfoItem.getName(), mContext.getResources().getString(R.string.event_download_pause), null);
					ImageDownloadService imageDownloadService = largeImageDownloadServices.get(R.id.flags + currentId);
					ImageDownloadService smallImageDownloadService = smallImageDownloadServices.get(R.id.flags + currentId);

					holder.pauseLayout.setVisibility(LinearLayout.GONE);
					holder.continueLayout.setVisibility(LinearLayout.VISIBLE);
					bookInfoItem.setDownloadstate(Constant.DOWNLOAD_PAUSE);
					// The two maps are filled and emptied together, so the null check on the large
					// service guards both calls.
					if (imageDownloadService != null)
					{
						imageDownloadService.setPause(true);
						smallImageDownloadService.setPause(true);
					}
				}
			});
			// 继续
			holder.continueLayout.setOnClickListener(new View.OnClickListener()
			{
				// Same network and Wi-Fi checks as the download button, but without the
				// delete-mode check.
				public void onClick(View v)
				{
					if (!NetworkStateUtils.isInternetConnected(mContext))
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setMessage(mContext.getResources().getString(R.string.no_network_title));
						builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
							}
						});

						builder.create().show();
						return;
					}
					if (PreferencesUtils.getInstance(mContext).getLimitDownload().equals(mContext.getResources().getString(R.string.setting_wifi)))
					{
						if (!NetworkStateUtils.isWifiConnected(mContext))
						{
							Toast.makeText(mContext, mContext.getResources().getString(R.string.download_tips), Toast.LENGTH_LONG).show();
							return;
						} else
						{
							toContinue();
						}
					} else
					{
						toContinue();
					}

				}

				// Resumes by starting a new task for only the missing pages rather than reusing
				// the paused services. Map.put in the new task replaces any services registered
				// under the same key.
				private void toContinue()
				{
					appState.trackEvent(mContext.getResources().getString(R.string.event_download), mContext.getResources().getString(R.string.event_download) + "-" + bookInfoItem.getName(), mContext.getResources().getString(R.string.event_download_resume), null);
					ImageDownloadService imageDownloadService = largeImageDownloadServices.get(R.id.flags + currentId);
					ImageDownloadService smallImageDownloadService = smallImageDownloadServices.get(R.id.flags + currentId);

					holder.pauseLayout.setVisibility(LinearLayout.VISIBLE);
					holder.continueLayout.setVisibility(LinearLayout.GONE);
					bookInfoItem.setDownloadstate(Constant.DOWNLOAD_RUNNING);
					File largefile = new File(largepath);
					File smallFile = new File(smallpath);
					int smallDownloadedSize = 0;
					int largeDownloadedSize = 0;
					// Each folder is counted on its own, since the small and large downloads can
					// stop at different pages.
					if (smallFile.isDirectory())
					{
						smallDownloadedSize = smallFile.list().length;
					}
					if (largefile.isDirectory())
					{
						largeDownloadedSize = largefile.list().length;
					}

					if (largeDownloadedSize >= 0)
					{
						int downloadId = 0;
						if (bookInfoItem.getDate() != null)
						{
							String key = bookInfoItem.getDate();
							downloadId = (int) Long.parseLong(key + currentId);
						} else
						{
							String key = "156464545";
							downloadId = (int) Long.parseLong(key + currentId);
						}
						List<String> downloadLargeImages = GetImageFile.getImagesUrl(start, end, bookInfoItem.getPrefix(), null, null, bookInfoItem.getName(), bookInfoItem.getLarge());
						List<String> downloadSmallImages = GetImageFile.getImagesUrl(start, end, bookInfoItem.getPrefix(), null, null, bookInfoItem.getName(), bookInfoItem.getSmall());
						holder.bookinfoCover.getDrawable().setAlpha(127);
						// Trims each list to the pages not yet on disk: with 20 pages and 8 large
						// files, subList(8, 20) leaves 12 URLs and downloadedFrom is 8. subList
						// throws IndexOutOfBoundsException if a count exceeds totalPages or a list
						// holds fewer than totalPages entries.
						downloadLargeImages = downloadLargeImages.subList(largeDownloadedSize, totalPages);
						downloadSmallImages = downloadSmallImages.subList(smallDownloadedSize, totalPages);
						// Reuses the notification id and service key of the row's first download,
						// so the new notification and services take the old ones' places.
						new AsyncDownloadTask(downloadId, holder, bookInfoItem, downloadLargeImages, downloadSmallImages, largeDownloadedSize, totalPages, R.id.flags + position).execute(largepath, smallpath, R.id.flags + currentId);
					} else
					{
						imageDownloadService.setDownloadContinue();
						smallImageDownloadService.setDownloadContinue();
					}

				}
			});
			// 删除
			holder.deleteLayout.setOnClickListener(new View.OnClickListener()
			{
				// Deletion runs only from the Yes button of a confirmation dialog; No just
				// dismisses it.
				public void onClick(View v)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle(mContext.getResources().getString(R.string.delete_tips2));

					builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							appState.trackEvent(mContext.getResources().getString(R.string.event_download), mContext.getResources().getString(R.string.event_download) + "-" + bookInfoItem.getName(), mContext.getResources().getString(R.string.event_download_delete), null);

							// Delete bookmarks
							BookMarksDao bookMarksDao = BookMarksDao.getInstance(mContext);
							List<BookMarks> bookmarks;
							// Records are matched by date when the item has a non-empty date,
							// otherwise by name; the last-view lookup below uses the same rule.
							if (bookInfoItem.getDate() != null && !"".equals(bookInfoItem.getDate()))
							{
								bookmarks = bookMarksDao.getBookMarksByDate(bookInfoItem.getDate());
							} else
							{
								bookmarks = bookMarksDao.getBookMarksByName(bookInfoItem.getName());
							}

							// Every matching bookmark is removed one at a time.
							if (bookmarks.size() > 0)
							{
								for (int i = 0; i < bookmarks.size(); i++)
								{
									bookMarksDao.deleteBookMarks(bookmarks.get(i));
								}
							}

							// Delete last view
							BookLastViewDao bookLastViewDao = BookLastViewDao.getInstance(mContext);
							List<BookLastView> bookLastViews;
							if (bookInfoItem.getDate() != null && !"".equals(bookInfoItem.getDate()))
							{
								bookLastViews = bookLastViewDao.getBookLastViewByDate(bookInfoItem.getDate());
							} else
							{
								bookLastViews = bookLastViewDao.getBookLastViewByName(bookInfoItem.getName());
							}
							// Only the first matching last-view record is removed.
							if (bookLastViews.size() > 0)
								bookLastViewDao.deleteBookLastView(bookLastViews.get(0));

							ImageDownloadService imageDownloadService = largeImageDownloadServices.get(R.id.flags + currentId);
							ImageDownloadService smallImageDownloadService = smallImageDownloadServices.get(R.id.flags + currentId);

							// Each service is cancelled only if registered; the shown code leaves
							// both entries in their maps.
							holder.deleteLayout.setVisibility(LinearLayout.GONE);
							if (imageDownloadService != null)
							{
								imageDownloadService.cancelDownload();
							}
							if (smallImageDownloadService != null)
							{
								smallImageDownloadService.cancelDownload();
							}

							bookInfoItem.setDownloadstate(Constant.DOWNLOAD_NOT);
							holder.downloadLayout.setVisibility(LinearLayout.VISIBLE);
							holder.pauseLayout.setVisibility(LinearLayout.GONE);
							holder.continueLayout.setVisibility(LinearLayout.GONE);
							holder.readLayout.setVisibility(LinearLayout.GONE);
							// Only files directly in the large folder are deleted; the folders and
							// the small folder's files are kept. getItem derives the row state
							// from the large count, so the row binds as not downloaded afterwards.
							if (largeDir.listFiles() != null)
							{
								File files[] = largeDir.listFiles();
								for (File f : files)
								{
									f.delete();
								}
							}

							// The counter and cover are reset to the not-downloaded look to match
							// the emptied folder.
							holder.bookinfoPages.setText("0/" + totalPages + "頁");
							holder.downloadProgress.setVisibility(LinearLayout.GONE);
							holder.downloadText.setVisibility(LinearLayout.GONE);
							holder.bookinfoCover.getDrawable().setAlpha(255);

						}
					});

					builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							dialog.dismiss();
						}
					});

					builder.show();

				}
			});
			// 阅读
			holder.readLayout.setOnClickListener(new View.OnClickListener()
			{
				// Opens the gallery as fully downloaded: both downloaded counts are sent as
				// totalPages, and no URL lists are attached, unlike the cover click.
				public void onClick(View v)
				{

					appState.trackEvent(mContext.getResources().getString(R.string.event_download), mContext.getResources().getString(R.string.event_download) + "-" + bookInfoItem.getName(), mContext.getResources().getString(R.string.event_download_view), null);
					Intent intent = new Intent(mContext, GalleryActivity.class);
					intent.putExtra("className", mContext.getClass().getSimpleName());
					intent.putExtra("prefix", bookInfoItem.getPrefix());
					intent.putExtra("date", bookInfoItem.getDate());
					intent.putExtra("name", bookInfoItem.getName());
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
	 * Holds one row's views so getItem and AsyncDownloadTask reach them without repeated
	 * findViewById; addItem stores one per index on the container.
	 */
	public static class ViewHolder
	{
		public ImageView bookinfoCover;
		public TextView bookSize;
		public TextView bookinfoName;
		public TextView bookinfoPages;
		public LinearLayout downloadLayout;

		public LinearLayout pauseLayout;
		public LinearLayout continueLayout;
		public LinearLayout readLayout;
		public LinearLayout deleteLayout;
		public ProgressBar downloadProgress;
		public TextView downloadText;
	}

	/**
	 * Assigned in the constructor from the system notification service.
	 */
	NotificationManager notificationManager;

	/**
	 * Posts the notification for one download under id index; a later notify with that id replaces
	 * it, and cancel with it removes it.
	 */
	private void showCustomizeNotification(String name, String date, int index)
	{
		CharSequence tickerText = name + " " + date + mContext.getResources().getString(R.string.start_download);

		long when = System.currentTimeMillis();

		// The when timestamp is set ten seconds (10000 ms) after the current time.
		Notification notification = new Notification(R.drawable.download_alt, tickerText, when + 10000);
		// FLAG_INSISTENT makes the notification sound repeat until it is cancelled or the shade is
		// opened. flags is assigned, not OR-ed, so this is the only flag set.
		notification.flags = Notification.FLAG_INSISTENT;

		// Define notification's layout and set the content.
		RemoteViews contentView = new RemoteViews(mContext.getPackageName(), R.layout.notification);
		// The image and text ids come from the R class of com.dorvarix.android.flip, while the
		// layout comes from this app's R; both ids must exist in that notification layout.
		contentView.setImageViewResource(com.dorvarix.android.flip.R.id.image, R.drawable.download_alt);
		contentView.setTextViewText(com.dorvarix.android.flip.R.id.text, name + " " + date + mContext.getResources().getString(R.string.is_downloading));
		notification.contentView = contentView;

		Intent notificationIntent = new Intent("");

		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, 1048576);
		notification.contentIntent = contentIntent;

		// Tapping fires a PendingIntent wrapping an Intent with an empty action string and request
		// code 0.
		notificationManager.notify(index, notification);

	}

	/**
	 * Called from the large service's finish, failure and cancel callbacks and again when progress
	 * reaches 100%.
	 */
	private void removeNotification(int index)
	{
		notificationManager.cancel(index);
	}

	/**
	 * Runs one download for a row. The constructor and onPreExecute prepare the UI and the
	 * notification on the UI thread. doInBackground creates, starts and registers the two
	 * services, and their callbacks report back through publishProgress.
	 */
	private final class AsyncDownloadTask extends AsyncTask<String, Integer, String>
	{

		ProgressBar progressBar;
		TextView textView;
		TextView bookinfoPages;
		LinearLayout pauseLayout;
		LinearLayout readLayout;

		ImageView bookinfoCover;
		List<String> largeimages;
		List<String> smallimages;
		int downloadedFrom;
		int totalPages;
		String size;
		SupplementInfoItem bookInfoItem;
		int tagNum;
		String indexf;
		int downLoadFileSize;
		ImageDownloadService imageDownloadService;
		ImageDownloadService smallImageDownloadService;
		int notificationId;

		/**
		 * downloadedFrom is the number of large pages already on disk and is added to every
		 * reported count; tagNum is the integer tag key of this row's holder.
		 */
		public AsyncDownloadTask(int notificationId, ViewHolder holder, SupplementInfoItem bookInfoItem, List<String> largeimages, List<String> smallimages, int downloadedFrom, int totalPages, int tagNum)
		{
			// The id is appended to the shared notificationIds list as soon as the task is built, before it
			// executes.
			notificationIds.add(notificationId);
			this.progressBar = holder.downloadProgress;
			this.textView = holder.downloadText;
			this.bookinfoPages = holder.bookinfoPages;
			this.pauseLayout = holder.pauseLayout;
			this.readLayout = holder.readLayout;
			this.size = bookInfoItem.getSize();
			this.bookinfoCover = holder.bookinfoCover;
			this.notificationId = notificationId;
			// The progress drawable is dimmed to alpha 153 of 255, the same value getItem uses for
			// a partial row.
			progressBar.getProgressDrawable().setAlpha(153);
			this.bookInfoItem = bookInfoItem;
			this.downloadedFrom = downloadedFrom;
			this.largeimages = largeimages;
			this.smallimages = smallimages;
			this.totalPages = totalPages;
			this.tagNum = tagNum;
		}

		/**
		 * Runs on the UI thread before doInBackground. The bar's max becomes the page count, so
		 * progress values below are page counts, not percentages.
		 */
		@Override
		protected void onPreExecute()
		{
			downLoadFileSize = 0;
			progressBar.setMax(totalPages);
			progressBar.setProgress(downloadedFrom);
			Toast.makeText(mContext, mContext.getResources().getString(R.string.start_download), Toast.LENGTH_SHORT).show();
			// The notification shows the item's code and date and uses this task's id.
			showCustomizeNotification(bookInfoItem.getCode(), bookInfoItem.getDate(), notificationId);

		}

		/**
		 * Runs on a background thread. params are largepath, smallpath and the service-map key, in
		 * that order as passed to execute, each trimmed.
		 */
		@Override
		protected String doInBackground(String... params)
		{
			final String largepath = params[0].trim();
			final String smallpath = params[1].trim();
			String key = params[2].trim();
			this.indexf = key;

			// Only the large service's callbacks drive UI progress, completion and notification
			// removal; the small service's listener acts only on failure.
			imageDownloadService = new ImageDownloadService(largepath, largeimages, new ImageDownloadService.DownloadStateListener()
			{

				@Override
				public void onFinish()
				{
					removeNotification(notificationId);
					bookInfoItem.setDownloadstate(Constant.DOWNLOAD_COMPLETE);

				}

				@Override
				public void onFailed()
				{
					removeNotification(notificationId);
					// -1 is the failure signal for onProgressUpdate, which then pauses both
					// services and shows Continue.
					publishProgress(-1);
				}

				@Override
				public void onCancel()
				{
					removeNotification(notificationId);

				}

				@Override
				public void addAFile(int downloadedSize)
				{
					// The reported size is kept in downLoadFileSize and forwarded;
					// onProgressUpdate adds downloadedFrom to it.
					downLoadFileSize = downloadedSize;
					publishProgress(downLoadFileSize);
				}
			});

			smallImageDownloadService = new ImageDownloadService(smallpath, smallimages, new ImageDownloadService.DownloadStateListener()
			{
				@Override
				public void onFinish()
				{
				}

				@Override
				public void onFailed()
				{
					// A small-image failure sends the same -1 signal, so it pauses both downloads
					// just as a large-image failure does.
					publishProgress(-1);
				}

				@Override
				public void onCancel()
				{
				}

				@Override
				public void addAFile(int downloadedSize)
				{
				}
			});

			// Small images start before large ones; registration below happens only after both
			// startDownload calls return.
			smallImageDownloadService.startDownload();
			imageDownloadService.startDownload();
			// The services become reachable by pause, resume, delete and cover clicks only after
			// this registration, so a pause tapped meanwhile (state 303) is applied here.
			largeImageDownloadServices.put(key, imageDownloadService);
			smallImageDownloadServices.put(key, smallImageDownloadService);
			if (bookInfoItem.getDownloadstate() == Constant.DOWNLOAD_PAUSE)
			{
				imageDownloadService.setPause(true);
				smallImageDownloadService.setPause(true);
			}
			// The same static map objects are handed to SpApp on every run.
			SpApp app = (SpApp) mContext.getApplicationContext();
			app.setLargeImageDownloadServices(largeImageDownloadServices);
			app.setSmallImageDownloadServices(smallImageDownloadServices);
			return null;
		}

		/**
		 * Runs on the UI thread for each value given to publishProgress.
		 */
		@Override
		protected void onProgressUpdate(final Integer... values)
		{
			// The holder is looked up again by tag only for the failure branch; the success branch
			// uses the views copied in the constructor.
			ViewHolder holder = (ViewHolder) ll.getTag(tagNum);
			if (values[0] == -1)
			{
				holder.downloadLayout.setVisibility(LinearLayout.GONE);
				holder.pauseLayout.setVisibility(LinearLayout.GONE);
				holder.continueLayout.setVisibility(LinearLayout.VISIBLE);
				bookInfoItem.setDownloadstate(Constant.DOWNLOAD_PAUSE);
				imageDownloadService.setPause(true);
				smallImageDownloadService.setPause(true);
			} else
			{
				// A resumed task with downloadedFrom 8 of 20 pages that reports 3 gives 100*11/20
				// = 55%. With integer division, percent reaches 100 only once the combined count
				// is at least totalPages.
				int percent = 100 * (values[0] + downloadedFrom) / totalPages;
				bookinfoPages.setText(values[0] + downloadedFrom + "/" + totalPages + "頁");
				textView.setText(size + "MB " + mContext.getResources().getString(R.string.in_download) + percent + "%");
				progressBar.setProgress(values[0] + downloadedFrom);
				// Completion is detected here from the page count, apart from the service's
				// onFinish. This branch also removes the row's services from both maps, so later
				// clicks find none.
				if (percent == 100)
				{
					bookinfoCover.getDrawable().setAlpha(255);
					Toast.makeText(mContext, mContext.getResources().getString(R.string.download_complete), Toast.LENGTH_SHORT).show();
					bookInfoItem.setDownloadstate(Constant.DOWNLOAD_COMPLETE);
					removeNotification(notificationId);
					progressBar.setVisibility(ProgressBar.INVISIBLE);
					textView.setVisibility(TextView.INVISIBLE);
					pauseLayout.setVisibility(LinearLayout.GONE);
					readLayout.setVisibility(LinearLayout.VISIBLE);
					largeImageDownloadServices.remove(indexf);
					smallImageDownloadServices.remove(indexf);
				}

			}

		}

		/**
		 * Nothing is done after doInBackground; completion is handled in onProgressUpdate.
		 */
		@Override
		protected void onPostExecute(String result)
		{

		}
	}

}
