/*
 * A ViewFlipper that shows one row per link name and, when there are several, cycles through them
 * every five seconds with push-up animations. setLinks rebuilds all children from the given list
 * each time, and clear stops the cycle and empties the view.
 */
package com.ixdatia.gui.controls.dashboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ixdatia.common.model.LinkInfo;
import com.ixdatia.hunting.R;

import java.util.List;

public class LinksFlipView extends ViewFlipper {

	protected static final String TAG = "LinksFlipView";
	protected static final int FLIP_INTERVAL = 5000; //5 sec

	public LinksFlipView(Context context) {
		super(context);
		init();
	}

	public LinksFlipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init(){
        // Flipping is started only by setLinks, once it knows there are at least two links.
        setAutoStart(false);
        setFlipInterval(FLIP_INTERVAL);
        
		Animation out = AnimationUtils.loadAnimation(getContext(), R.anim.push_up_out);
		setOutAnimation(out);
		Animation in = AnimationUtils.loadAnimation(getContext(), R.anim.push_up_in);
		setInAnimation(in);       
	}
	
	public void clear(){
		stopFlipping();
		removeAllViews();
	}
	
	public void setLinks(List<LinkInfo> links){
		// Stops the previous cycle and drops old rows so repeated calls don't pile up views.
		clear();
		final LayoutInflater li = LayoutInflater.from(getContext());
		for (LinkInfo link: links){
			View v = li.inflate(R.layout.view_flip_link, null);
			TextView tv_txt = (TextView)v.findViewById(R.id.tv_txt);
			tv_txt.setText(link.name);
			addView(v);
		}
        // A single link is shown without flipping; an empty list leaves the flipper empty and
        // stopped, since clear already halted it.
        if(links.size()==1){
            setDisplayedChild(0);
        } else if(links.size()>1){
            startFlipping();
        }
	}
}
