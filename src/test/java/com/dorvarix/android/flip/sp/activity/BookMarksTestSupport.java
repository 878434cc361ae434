package com.dorvarix.android.flip.sp.activity;

import android.content.Context;

import com.dorvarix.android.flip.sp.dao.BookMarksDao;
import com.dorvarix.android.flip.sp.model.BookMarks;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Saves a bookmark the way the reader does (GalleryActivity.saveMarks), with its page thumbnail fetched from the content stand-in. */
final class BookMarksTestSupport {

    private BookMarksTestSupport() {
    }

    /** A page of an issue of the paper (set SP, code A) when name starts with "Daily", else of a supplement (set SUP). */
    static BookMarks save(Context context, String date, String name, int position) throws Exception {
        boolean issue = name.startsWith("Daily");
        File book = new File(context.getExternalFilesDir(null), issue ? "SP/" + date + "/A" : "SUP/" + name + "/" + name.charAt(0));
        File small = new File(book, "small");
        small.mkdirs();
        String prefix = issue ? "http://content.example/iet-app/sp/" : "http://content.example/iet-app/supp/";
        String page = String.format("tn_%03d.jpg", position + 1);
        File thumbnail = new File(small, page);
        try (InputStream in = new URL(prefix + (issue ? date : name) + "/" + page).openStream()) {
            Files.copy(in, thumbnail.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        BookMarks bookMarks = new BookMarks();
        bookMarks.setPrefix(prefix);
        bookMarks.setDate(date);
        bookMarks.setName(name);
        bookMarks.setLarge("pg");
        bookMarks.setSmall("tn_");
        bookMarks.setTotalPages(24);
        bookMarks.setMarksPosition(position);
        bookMarks.setLargepath(new File(book, "large").getPath());
        bookMarks.setSmallpath(small.getPath());
        bookMarks.setImageTNPath(thumbnail.getPath());
        BookMarksDao.getInstance(context).createBookMarks(bookMarks);
        return bookMarks;
    }
}
