/*
 * List adapter for topics with a case-insensitive text filter kept over the full topic list.
 * setFilter rebuilds the visible list and notifies the view, and getView fills each row with the
 * topic's name, description and medium image, starting a download when the image is not cached.
 */
package de.syrevel.android.cooking4life.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.syrevel.android.cooking4life.R;
import de.syrevel.android.cooking4life.downloader.image.ImageDownloaderPool;
import de.syrevel.android.cooking4life.utils.UIUtils;
import de.syrevel.android.cooking4life.vo.Image;
import de.syrevel.android.cooking4life.vo.Topic;

import java.util.ArrayList;
import java.util.List;

public class TopicAdapter extends BaseAdapter {

	private List<Topic> topics = new ArrayList<Topic>();
	/**
	 * Full source list, held by reference; topics is rebuilt from it on every setFilter call.
	 */
	private List<Topic> topicsOrginal;
	private String filterQuery = "";


	public TopicAdapter(List<Topic> topics) {
		this.topicsOrginal = topics;
		setFilter(filterQuery);
	}

	/**
	 * Matches against the topic's toString, lowercased; null becomes "", which keeps every topic.
	 */
	public void setFilter(String query) {
		filterQuery = query == null ? "" : query;
		filterQuery = filterQuery.toLowerCase();
		topics.clear();
		for (Topic topic : topicsOrginal) {
			if (topic.toString().toLowerCase().contains(filterQuery))
				topics.add(topic);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return topics.size();
	}

	@Override
	public Object getItem(int position) {
		return topics.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The topic's counter is returned as the item id rather than the position.
		return topics.get(position).getCounter();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Topic topic = topics.get(position);
		RelativeLayout relativeLayout;

		// A fresh row is inflated whenever a parent is given; convertView is used only when parent
		// is null.
		if (parent != null) {
			relativeLayout = (RelativeLayout) LayoutInflater.from(UIUtils.getCurrentContext()).inflate(R.layout.listview_topic, parent, false);
		}
		else {
			relativeLayout = (RelativeLayout) convertView;
		}

		ImageView imageViewTopic = (ImageView) relativeLayout.findViewById(R.id.imageViewTopic);
		TextView textViewName = (TextView) relativeLayout.findViewById(R.id.textViewName);
		TextView textViewDescription = (TextView) relativeLayout.findViewById(R.id.textViewDescription);

		Image image = topic.getImage();
		Bitmap bitmap = image.getMediumBitmap();
		// A missing bitmap starts a download into imageViewTopic; no placeholder is set here.
		if (bitmap == null) {
			ImageDownloaderPool imageDownloaderPool = ImageDownloaderPool.getInstance();
			imageDownloaderPool.startImageDownloader(image, Image.ImageSize.MEDIUM, imageViewTopic);
		}

		if (bitmap != null) {
			imageViewTopic.setImageBitmap(bitmap);
		}

		textViewName.setText(topic.getSummary());
		textViewDescription.setText(topic.getDescription());

		return relativeLayout;
	}
}
