/*
 * Supplies one row per chapter in a list, showing the chapter number as "Capítulo N", a percentage
 * label and a progress bar, with the label and the bar both taken from the chapter's progress
 * value. getCount and getItem read the list handed to the constructor, and getView fills either a
 * recycled row or a newly inflated item_chapter layout. The context must be an Activity, because
 * inflation goes through the Activity's own inflater.
 */
package com.prirerix.meucodigoaberto.core.adpaters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prirerix.meucodigoaberto.R;
import com.prirerix.meucodigoaberto.core.models.Chapter;

import java.util.ArrayList;

public class ChaptersAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Chapter> chapters;

    public ChaptersAdapter(Context context, ArrayList<Chapter> chapters) {
        this.context = context;
        this.chapters = chapters;
    }

    @Override
    public int getCount() {
        return this.chapters.size();
    }

    @Override
    public Object getItem(int position) {
        return this.chapters.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout linearLayoutChapters;

        // A recycled row is reused as is; every field below is written again, so nothing from the
        // previous chapter shows through.
        if (convertView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            linearLayoutChapters = (LinearLayout) inflater.inflate(R.layout.item_chapter, null);
        } else {
            linearLayoutChapters = (LinearLayout) convertView;
        }

        TextView chapterTitle = (TextView) linearLayoutChapters.findViewById(R.id.chapter_item_title);
        TextView chapterProgress = (TextView) linearLayoutChapters.findViewById(R.id.chapter_item_progress);
        ProgressBar chapterProgressBar = (ProgressBar) linearLayoutChapters.findViewById(R.id.chapter_item_progress_bar);

        Chapter chapter = chapters.get(position);
        // %d needs chapter.number to be an integral type, or String.format throws at bind time.
        chapterTitle.setText(String.format("Capítulo %d", chapter.number));
        chapterProgress.setText(String.valueOf(chapter.progress) + "%");
        chapterProgressBar.setProgress(chapter.progress);

        // Greys positions where p%4==0 or p%4==3, so rows come in pairs: 0 grey, 1 and 2 default,
        // 3 and 4 grey, 5 and 6 default, 7 and 8 grey.
        if (position % 4 == 0 || (position + 1) % 4 == 0) {
            linearLayoutChapters.setBackgroundColor(context.getResources().getColor(R.color.chapter_grey));
        } else {
            linearLayoutChapters.setBackgroundColor(context.getResources().getColor(R.color.default_background));
        }
        return linearLayoutChapters;
    }
}
