package de.syrevel.android.cooking4life.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.syrevel.android.cooking4life.R;
import de.syrevel.android.cooking4life.downloader.image.ImageDownloaderPool;
import de.syrevel.android.cooking4life.utils.UIUtils;
import de.syrevel.android.cooking4life.vo.Comment;
import de.syrevel.android.cooking4life.vo.Image;

import java.util.List;

/**
 * Format a list of comments
 */
public class CommentAdapter extends BaseAdapter {

	/** Comments */
	private List<Comment> comments;

	/**
	 * Constructor
	 * 
	 * @param comments
	 *            List of comments
	 */
	public CommentAdapter(List<Comment> comments) {
		// The list is kept by reference. The click handler reads it at click time, so the clicked
		// position must still exist then.
		this.comments = comments;
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// get current comment
		Comment comment = comments.get(position);

		LinearLayout linearLayout;

		if (parent != null) {

			// create new linearlayout
			linearLayout = (LinearLayout) LayoutInflater.from(UIUtils.getCurrentContext()).inflate(R.layout.listview_comment, parent, false);

		} else {

			// use existing linearlayout
			linearLayout = (LinearLayout) convertView;

		}

		// get ui elementes
		TextView textViewDate = (TextView) linearLayout.findViewById(R.id.textViewDate);
		TextView textViewAuthor = (TextView) linearLayout.findViewById(R.id.textViewAuthor);
		TextView textViewText = (TextView) linearLayout.findViewById(R.id.textViewText);
		ImageView imageViewUserImage = (ImageView) linearLayout.findViewById(R.id.imageViewUserImage);

		// register an on click listener
		imageViewUserImage.setId(position);
		// The position is stored as the view ID so one listener can find its comment. The lookup
		// uses whatever ID the view holds at click time.
		imageViewUserImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// read the id of the clicked view
				int position = v.getId();

				// get the comment
				Comment comment = comments.get(position);

				// build the user profile intent
				String uri = "cooking4life.userprofile://";
				uri += comment.getAuthorPk();
				Intent intent = new Intent("de.syrevel.android.cooking4life.userprofile.activity");
				intent.setData(Uri.parse(uri));
				// The activity is started from the current base activity, not from the context of
				// the clicked view.
				UIUtils.getCurrentBaseActivity().startActivity(intent);
			}
		});

		// set data
		textViewDate.setText(comment.getDate());
		textViewAuthor.setText(comment.getAuthor());
		textViewText.setText(comment.getText());

		// try to read an existing image
		Image image = comment.getAuthorImage();
		// The medium size is used here. Null means nothing is stored yet, so a download starts and
		// the default user image shows.
		Bitmap bitmap = image.getMediumBitmap();

		// is there an existing image?
		if (bitmap == null) {

			// load new image via downloader
			ImageDownloaderPool imageDownloaderPool = ImageDownloaderPool.getInstance();
			imageDownloaderPool.startImageDownloader(image, Image.ImageSize.MEDIUM, imageViewUserImage);

		}

		// set image if exists
		if (bitmap != null) {
			imageViewUserImage.setImageBitmap(bitmap);
		} else {
			imageViewUserImage.setImageResource(R.drawable.user_medium);
		}

		return linearLayout;
	}
}
