/*
 * Renders a comment thread: each row shows the author's avatar, name, relative time and HTML
 * content, with a delete button on the signed-in user's own comments. Taps go to a Callback:
 * delete with the post id, and reply with the author's nickname and post id, from the row or its
 * text. After setting the text, getView rebuilds its spans so that only web links become
 * clickable, each opened through UIHelper.openUrl.
 */
package com.talrator.gege.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.mglibrary.imageloader.MGImageLoader;
import com.talrator.gege.R;
import com.talrator.gege.network.model.rsp.CommentBean;
import com.talrator.gege.ui.widget.CircleImageView;
import com.talrator.gege.util.FormatUtils;
import com.talrator.gege.util.ImageLoaderUtils;
import com.talrator.gege.util.MyTextUtils;
import com.talrator.gege.util.PersistentData;
import com.talrator.gege.util.helper.UIHelper;

public class CommentAdapter extends BaseCachedListAdapter<CommentBean.DataEntity.PostsEntity> {

	private static final String TAG = "CommentAdapter";
	private Callback callback;
	private Context hostContext;

	public CommentAdapter(Context context, Callback callback) {
		super(context);
		this.callback = callback;
		hostContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final CommentBean.DataEntity.PostsEntity post = items.get(position);

		// Compares the stored user's id with the author's id; the result decides whether the
		// delete button shows.
		final boolean isMyself = PersistentData.getInstance().getUserInfo().get_id().equals(post.getAuthor().get_id());

		holder.txtDelete.setVisibility(isMyself ? View.VISIBLE : View.GONE);
		// A fresh listener is set on each call, so a recycled row never deletes the post it showed
		// before.
		holder.txtDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onDeleteComment(post.get_id());
				}
			}
		});

		// crts times 1000 is passed as milliseconds, e.g. 1500000000 becomes 1500000000000.
		holder.txtTime.setText(FormatUtils.formatRelativeTime(post.getCrts() * 1000));

		String headUrl = post.getAuthor().getAvatar();
		// An empty or null avatar path shows the default avatar instead of loading an image.
		if (TextUtils.isEmpty(headUrl)) {
			holder.imgAvatar.setImageResource(R.drawable.icon_user_default_avatar);
		} else {
			MGImageLoader.displayImage(holder.imgAvatar, ImageLoaderUtils.getImageBaseUrl(headUrl));
		}

		final String nickname = post.getAuthor().getNickname();
		holder.txtName.setText(nickname);

		// 如果是reply 给 reply, 则content前面加上 reply name + "-"
		if (post.getPost_author() != null) {
			// reply to reply
			int color = hostContext.getResources().getColor(R.color.text_bbb_color);
			//noinspection ConstantConditions
			String prefix = "@" + post.getPost_author().getNickname() + "-";
			// Every line break form becomes <br /> because Html.fromHtml would otherwise fold the
			// breaks into spaces; \r\n is replaced first, so it yields one break rather than two.
			String source = prefix + post.getContent().replace("\r\n", "<br />").replace("\n", "<br />").replace("\r", "<br />");
			// Colors the "@name-" prefix, measured as the length of the parsed prefix text.
			// For example, "@Tom-hi" gives end 5 and colors "@Tom-".
			holder.txtContent.setText(MyTextUtils.createColorSpan(Html.fromHtml(source), color, 0, Html.fromHtml(prefix).length()));
		} else {
			//noinspection ConstantConditions
			holder.txtContent.setText(Html.fromHtml(post.getContent().replace("\r\n", "<br />").replace("\n", "<br />").replace("\r", "<br />")));
		}

		// Tapping anywhere on the row or on the text asks to reply to this comment's author.
		holder.root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onReply(nickname, post.get_id());
				}
			}
		});
		holder.txtContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onReply(nickname, post.get_id());
				}
			}
		});


		// Reads back the text just set; when it is Spannable, the URLSpans parsed from the HTML
		// are collected and the text is copied into a builder.
		CharSequence charSequence = holder.txtContent.getText();
		if (charSequence instanceof Spannable) {
			int end = charSequence.length();
			Spannable spannable = (Spannable) charSequence;

			final URLSpan[] urlspans = spannable.getSpans(0, end, URLSpan.class);
			SpannableStringBuilder ssb = new SpannableStringBuilder(charSequence);
			// Clearing drops every copied span, so a link whose scheme is not http or https, e.g.
			// mailto, is left as plain text.
			ssb.clearSpans();

			// Each web link gets a click span over the same range as its URLSpan, opening the URL
			// through UIHelper with the host context.
			for (final URLSpan span : urlspans) {
				if (isWebUrl(span.getURL())) {
					ssb.setSpan(new ClickableSpan() {
						@Override
						public void onClick(View widget) {
							UIHelper.openUrl(hostContext, span.getURL());
						}
					}, spannable.getSpanStart(span), spannable.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				}
			}
			holder.txtContent.setText(ssb);
		}

		return convertView;
	}

	/**
	 * Returns true only for http or https in any letter case: a scheme of HTTPS passes, ftp fails,
	 * and a path with no scheme gives a null scheme, which fails too.
	 */
	private static boolean isWebUrl(String url) {
		if (url == null) {
			return false;
		}
		String scheme = Uri.parse(url).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}


	/**
	 * Lets the host handle deletion and replies; every call site checks for null, so with a null
	 * callback both actions do nothing.
	 */
	public interface Callback {
		void onDeleteComment(String postId);

		// 回复
		void onReply(String nickname, String postId);
	}

	static class ViewHolder {
		@Bind(R.id.img_avatar)
		CircleImageView imgAvatar;
		@Bind(R.id.txt_name)
		TextView txtName;
		@Bind(R.id.txt_time)
		TextView txtTime;
		@Bind(R.id.txt_content)
		TextView txtContent;
		@Bind(R.id.txt_delete)
		TextView txtDelete;
		@Bind(R.id.root)
		FrameLayout root;

		ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}

}
