/*
 * Displays one tip as a card showing its number, its title and an icon chosen by chapter and tip
 * number, and opens TipActivity when the card is tapped. newInstance stores the tip and chapter in
 * the argument bundle, onCreate reads them back into fields, and onCreateView fills the views from
 * those fields. Both values must therefore be present in the arguments before the view is built.
 */
package com.prirerix.meucodigoaberto.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.prirerix.meucodigoaberto.R;
import com.prirerix.meucodigoaberto.activities.TipActivity;
import com.prirerix.meucodigoaberto.core.models.Chapter;
import com.prirerix.meucodigoaberto.core.models.Tip;

public class TipItemFragment extends Fragment {

    private Tip tip;
    private Chapter chapter;

    @InjectView(R.id.card_tip)
    LinearLayout llCardTip;

    @InjectView(R.id.tip_item_tv_title)
    TextView tvTitle;

    @InjectView(R.id.tip_item_tv_number_title)
    TextView tvNumberTitle;

    @InjectView(R.id.tip_item_img_face)
    ImageView imgFace;


    /**
     * Android recreates fragments through this public no-argument constructor, which is why the
     * data travels in arguments rather than in constructor parameters.
     */
    public TipItemFragment(){

    }

    public static TipItemFragment newInstance(Tip tip, Chapter chapter) {
        TipItemFragment myFragment = new TipItemFragment();

        Bundle args = new Bundle();
        args.putSerializable("tip", tip);
        args.putSerializable("chapter", chapter);

        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reading from the arguments, rather than from fields set by the caller, keeps tip and
        // chapter available after the system recreates the fragment.
        tip = (Tip) getArguments().getSerializable("tip");
        chapter = (Chapter) getArguments().getSerializable("chapter");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_fragment_tip, container, false);
        ButterKnife.inject(this, view);

        // The number format comes from a string resource. The icon below is looked up by name, so
        // chapter 2 with tip 3 resolves the drawable tip_icon_2_3 in this app's package.
        tvNumberTitle.setText(String.format(getString(R.string.tip_item_number_title), tip.number));
        tvTitle.setText(tip.title);

        // Set Tip Image
        imgFace.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("tip_icon_" + chapter.number + "_" + tip.number , "drawable", getActivity().getPackageName())));

        // Set event OnClick
        llCardTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TipActivity.class);

                Bundle bundle = new Bundle();
                // TipActivity receives the same tip and chapter under the keys "tip" and
                // "chapter".
                bundle.putSerializable("tip", tip);
                bundle.putSerializable("chapter", chapter);
                intent.putExtras(bundle);

                startActivity(intent);
            }
        });

        return view;
    }
}
