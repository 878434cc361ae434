/*
 * Backs a list view with bookmark rows, each drawn from a BookMarks entry and an NBookMark at the
 * same index, plus a parallel flag list saying whether the row is bookmarked. The constructor
 * derives those flags from each NBookMark status. getView fills a cached ViewHolder with the
 * headline, a reformatted date, a composed section line and a thumbnail loaded on a background
 * task, then shows either the add or the delete icon. Those icons call the create and delete
 * handler methods, and on a "success" result they flip the flag and status and ask the list to
 * redraw.
 */
package com.dorvarix.android.flip.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvarix.android.flip.R;
import com.dorvarix.android.flip.sp.model.BookMarks;
import com.dorvarix.android.flip.model.NBookMark;

import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class BasicBookMarkListAdapter extends BaseAdapter {
    private static final String TAG = "BookMarkListAdapter";
    public Context context;
    public List<BookMarks> marksLists;
    public List<NBookMark> NmarksList;
    /**
     * One flag per NBookMark, in the same order; getView reads it by position to pick the icon,
     * and the click listeners update it.
     */
    public  List<Boolean> isMark;

    LayoutInflater layoutInflater;

    public BasicBookMarkListAdapter(Context context, List<BookMarks> marksLists, List<NBookMark> NmarksList) {
        this.context = context;
        this.marksLists = marksLists;
        this.NmarksList = NmarksList;

        isMark = new ArrayList<Boolean>();
        // A status ending in "A" counts as bookmarked and any other ending does not, which matches
        // the "A" and "I" values the click listeners write back.
        for(NBookMark mark : NmarksList){
            if(mark.getStatus().endsWith("A"))
                isMark.add(true);
            else
                isMark.add(false);
        }

        layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The row count comes from marksLists, so NmarksList and isMark must hold at least as many
        // entries or getView indexes past their end.
        return marksLists.size();
    }

    @Override
    public Object getItem(int i) {
        return marksLists.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the row id.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Log.d(TAG, "Start getView:" + position);

        ViewHolder holder;

        // A null convertView means there is no recycled row, so the layout is inflated, its child
        // views are looked up once and the holder is stored in the tag; recycled rows reuse that
        // holder.
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.item_bookmark_list_layout, null);

            holder.bookMarks_title = (TextView) convertView.findViewById(R.id.marks_title);
            holder.bookMarks_date = (TextView) convertView.findViewById(R.id.marks_date);
            holder.bookMarks_section = (TextView) convertView.findViewById(R.id.marks_Section);

            holder.bookMarks_image = (ImageView) convertView.findViewById(R.id.marks_imageview);

            holder.bookmarks_add = (ImageView) convertView.findViewById(R.id.bookmarks_add);
            holder.bookmarks_delete = (ImageView) convertView.findViewById(R.id.bookmarks_delete);

            holder.bookMarks_title.setTypeface(Typeface.DEFAULT_BOLD);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();

        }

        BookMarks marks = marksLists.get(position);
        final NBookMark bkmark = NmarksList.get(position);
        final Boolean isMarked = isMark.get(position);

        // With a null NBookMark no text, icon or image is rebound, and only the listeners below
        // are set.
        if(bkmark!=null)
        {
            Log.d(TAG,bkmark.getHeadline()+":"+position);
            // A non-empty head label is put before the headline with a hyphen.
            if(!(bkmark.getHeadLabel() == null||bkmark.getHeadLabel().isEmpty()))
                holder.bookMarks_title.setText(bkmark.getHeadLabel()+"-"+bkmark.getHeadline());
            else
                holder.bookMarks_title.setText(bkmark.getHeadline());

            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            SimpleDateFormat sdf_2 = new SimpleDateFormat("yyyy-MM-dd");
            String date = null;
            try {
                // Converts the yyyy-MM-dd publication date to dd/MM/yyyy. If parsing fails, the
                // exception is printed and date stays null, which is what setText then receives.
                date = sdf.format(sdf_2.parse(bkmark.getPubDate()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            holder.bookMarks_date.setText(date);

            // Joins the non-empty parts among page name, column, author names and organization
            // with " | ", in that order; for example page Sports, column Cricket and organization
            // Press give "Sports | Cricket | Press".
            String section = "";
            if(bkmark.getPageName() != null && !bkmark.getPageName().isEmpty())
                section = bkmark.getPageName();

            if(bkmark.getColumn() != null && !bkmark.getColumn().isEmpty()){
                if(!section.isEmpty())
                    section = section+" | "+ bkmark.getColumn();
                else
                    section = bkmark.getColumn();
            }
            if(bkmark.getAuthors()!=null){
                if(bkmark.getAuthors().getAuthorName()!=null && !bkmark.getAuthors().getAuthorName().isEmpty()){
                    // the author list's text form is wrapped in brackets; strip them
                    if(!section.isEmpty())
                        section = section+" | "+ bkmark.getAuthors().getAuthorName().toString().substring(1,bkmark.getAuthors().getAuthorName().toString().length()-1);
                    else
                        section = bkmark.getAuthors().getAuthorName().toString().substring(1,bkmark.getAuthors().getAuthorName().toString().length()-1);
                }
            }
            if(bkmark.getOrganization()!=null){
                if(!section.isEmpty())
                    section = section +" | " +bkmark.getOrganization();
                else
                    section = bkmark.getOrganization();
            }
            holder.bookMarks_section.setText(section);

            // Exactly one of the two icons is visible: delete when bookmarked, add when not.
            if(isMarked) {
                holder.bookmarks_delete.setVisibility(View.VISIBLE);
                holder.bookmarks_add.setVisibility(View.GONE);
            }else{
                holder.bookmarks_delete.setVisibility(View.GONE);
                holder.bookmarks_add.setVisibility(View.VISIBLE);
            }

            Log.d(TAG,  bkmark.getThumbnail());

            // The thumbnail must be non-null here; an empty one hides the image view instead of
            // starting a download.
            if(!bkmark.getThumbnail().isEmpty()){

                // The task fetches in the background and sets the bitmap when it ends. A failed
                // download yields a null bitmap, which still clears the view.
                new DownloadImageTask(holder.bookMarks_image).execute(bkmark.getThumbnail());
                holder.bookMarks_image.setVisibility(View.VISIBLE);

            }else {
                holder.bookMarks_image.setVisibility(View.GONE);
            }
        }

        // Listeners are set on every bind, replacing the recycled row's listeners, so they act on
        // this position's bookmark.
        holder.bookmarks_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String result = deleteBookmarkHandler(bkmark,position);

                Log.d(TAG, "result:"+result);

                // Only an exact "success" updates the flag and status. notifyDataSetChanged runs
                // in either case, so the list redraws from isMark.
                if(result.equals("success")) {
                    isMark.set(position,false);
                    bkmark.setStatus("I");

                }

                notifyDataSetChanged();
            }

        });


        holder.bookmarks_add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String result = createBookmarkHandler(bkmark,position);


                Log.d(TAG, "result:"+result);

                // On success the row becomes bookmarked, so the next bind shows the delete icon
                // instead of add.
                if(result.equals("success")) {
                    isMark.set(position,true);
                    bkmark.setStatus("A");

                }

                notifyDataSetChanged();
            }

        });

        return convertView;
    }

    /**
     * Returns the outcome that the delete icon's listener checks. This class returns an empty
     * string, which leaves the row unchanged; a subclass can override it to return "success".
     */
    public String deleteBookmarkHandler(NBookMark bkmark, int itemIndex) {
        return "";
    }

    /**
     * Same contract as deleteBookmarkHandler, but for the add icon: only "success" marks the row
     * as bookmarked.
     */
    public String createBookmarkHandler(NBookMark bkmark, int itemIndex) {
        return "";
    }


    /**
     * Caches one row's child views so that recycled rows skip findViewById.
     */
    public final class ViewHolder {
        public TextView bookMarks_title;
        public TextView bookMarks_section;
        public TextView bookMarks_date;
        public ImageView bookMarks_image;
        public ImageView bookmarks_add;
        public ImageView bookmarks_delete;
    }

    /**
     * Downloads one thumbnail off the UI thread and hands the bitmap to the target view in
     * onPostExecute, which AsyncTask runs on the UI thread.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            String imageUrl = urls[0];
            Bitmap bitmap = null;
            // Try-with-resources closes the stream whether decoding succeeds or throws; any
            // exception leaves bitmap null.
            try (InputStream in = new URL(imageUrl).openConnection().getInputStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
        }

          }
}
