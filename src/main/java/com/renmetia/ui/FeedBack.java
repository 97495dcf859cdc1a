/*
 * Shows a feedback conversation and sends new feedback. onCreate sets the layout, binds views in
 * initView, then GETs the stored feedback as a MsgList. The success listener flattens each entry
 * and its replies into mDataArrays, which FeedListAdapter renders as left or right chat rows. send
 * appends the typed text locally, and FeedBack then posts it as JSON together with the app version
 * and device info. mDataArrays is the one list shared by the adapter, the loader and send, so each
 * change to it is followed by notifyDataSetChanged.
 */
package com.renmetia.ui;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.reflect.TypeToken;
import com.renmetia.R;
import com.renmetia.ui.base.BaseActivity;
import com.renmetia.utils.volley.GsonRequest;
import com.renmetia.utils.volley.HttpManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @package com.renmetia.ui
 * @description 反馈界面
 * 
 */
public class FeedBack extends BaseActivity implements View.OnClickListener {

	private ListView mListView;
	private Button mBtnSend;
	/**
	 * Display rows in order; the adapter reads them by position, and both loading and sending
	 * append to the end.
	 */
	private ArrayList<ItemEntity> mDataArrays = new ArrayList<ItemEntity>();
	private FeedListAdapter adapter;
	private TextView titleTextView;
	private Context mContext;
	private EditText mEditTextContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);

		// mContext is set before initView because the adapter's inflater and the package lookup in
		// FeedBack both use it.
		mContext = this;
		initView();
		requestData();
	}

	@Override
	protected void findViewById() {

	}

	@Override
	public void initView() {
		mListView = (ListView) findViewById(R.id.feed_back_listview);
		mBtnSend = (Button) findViewById(R.id.feed_back_btn_send);
		adapter = new FeedListAdapter(mContext);

		mListView.setAdapter(adapter);

		// send runs from onTouch, which returns false so the button still handles the touch
		// itself; send does nothing when the field is empty.
		mBtnSend.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				send();
				return false;
			}
		});
		titleTextView = (TextView) findViewById(R.id.onlyBackTitle);
		titleTextView.setText("客户服务");
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
	}

	private void requestData() {
		String requestUrl = "http://api.example:8080/OrderApi/feedback";
		GsonRequest<MsgList> request = new GsonRequest<MsgList>(Request.Method.GET,
				requestUrl, new TypeToken<MsgList>() {
				}, null, ReqSuccessListener(), errorListener);
		// Uses a 30000 ms timeout with Volley's default retry count and backoff; caching is off,
		// so each opening reloads the list from the server.
		request.setRetryPolicy(new DefaultRetryPolicy(30000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		request.setShouldCache(false);
		HttpManager.getInstance().addToRequestQueue(request);
	}

	private Response.Listener<MsgList> ReqSuccessListener() {
		return new Response.Listener<MsgList>() {
			@Override
			public void onResponse(MsgList object) {

				if (object == null) {
					return;
				} else {
					// Each feedback becomes a right-side row (msgType false) followed by its
					// replies as left-side rows (true); an entry with two replies adds three rows
					// in that order.
					List<ChatMsgEntity> list = object.getFeedbacks();
					if (list != null) {
						for (ChatMsgEntity chatMsgEntity : list) {
							ItemEntity entityu = new ItemEntity();
							entityu.setDate(chatMsgEntity.getCreateTime());
							System.out.println(chatMsgEntity.getCreator() + "");
							entityu.setName("");
							entityu.setMsgType(false);
							entityu.setMessage(chatMsgEntity.getContent());
							mDataArrays.add(entityu);
							if (chatMsgEntity.getReplys() != null) {
								
								 for (replyMsgEntity reply : chatMsgEntity.getReplys()) {
									 ItemEntity entityr = new ItemEntity();
									 entityr.setDate(reply.getReplyDate());
									 entityr.setName("");
									 entityr.setMsgType(true);
									 entityr.setMessage(reply.getContent());
									 mDataArrays.add(entityr);

								}
								
							}
						}

						adapter.notifyDataSetChanged();
						// Scrolls to the last row; with 5 rows it selects position 4.
						mListView.setSelection(adapter.getCount() - 1);
					} else {
						// A null feedbacks list leaves the list view unchanged.
						return;
					}
				}
			}
		};
	}

	/**
	 * Adapter over the outer mDataArrays, so it sees each row appended by the loader and by send
	 * once notifyDataSetChanged runs.
	 */
	public class FeedListAdapter extends BaseAdapter {

		private Context mContext;
		private LayoutInflater mLayoutInflater;

		public FeedListAdapter(Context context) {
			mContext = context;
			mLayoutInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mDataArrays.size();
		}

		@Override
		public Object getItem(int position) {
			return mDataArrays.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * True messages map to type 0 and false to type 1; with two view types, the ListView only
		 * passes back a convertView inflated for the same type, which getView relies on when it
		 * looks up l_chatcontent or r_chatcontent.
		 */
		@Override
		public int getItemViewType(int position) {
			return mDataArrays.get(position).getMsgType() ? 0 : 1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemEntity entity = mDataArrays.get(position);
			boolean isComMsg = entity.getMsgType();
			if (convertView == null) {
				if (isComMsg) {
					convertView = mLayoutInflater.inflate(
							R.layout.chatting_item_msg_text_left, null);
				} else {
					convertView = mLayoutInflater.inflate(
							R.layout.chatting_item_msg_text_right, null);
				}
			}
			TextView content = (TextView) convertView
					.findViewById(isComMsg ? R.id.l_chatcontent : R.id.r_chatcontent);
			content.setText(entity.getMessage());
			return convertView;
		}

	}

	/**
	 * One display row; isComMeg true selects the left layout and is the default.
	 */
	public class ItemEntity {
		private String name;
		private String date;
		private String message;
		private boolean isComMeg = true;

		public ItemEntity() {
		}

		public ItemEntity(String name, String date, String text, boolean isComMsg) {
			super();
			this.name = name;
			this.date = date;
			this.message = text;
			this.isComMeg = isComMsg;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getDate() {
			return date;
		}

		public void setDate(String date) {
			this.date = date;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String text) {
			this.message = text;
		}

		public boolean getMsgType() {
			return isComMeg;
		}

		public void setMsgType(boolean isComMsg) {
			isComMeg = isComMsg;
		}

	}

	/**
	 * Gson target for one stored feedback: its text, creation time, creator and replies.
	 */
	public class ChatMsgEntity {
		private String createTime;
		private String creator;
		private String content;
		private List<replyMsgEntity> replys;

		public List<replyMsgEntity> getReplys() {
			return replys;
		}

		public void setReplys(List<replyMsgEntity> replys) {
			this.replys = replys;
		}

		public String getCreateTime() {
			return createTime;
		}

		public void setCreateTime(String createTime) {
			this.createTime = createTime;
		}

		public String getCreator() {
			return creator;
		}

		public void setCreator(String creator) {
			this.creator = creator;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

	}

	/**
	 * Top-level response shape: a feedbacks array that the success listener walks in order.
	 */
	public class MsgList {
		private List<ChatMsgEntity> feedbacks;

		public List<ChatMsgEntity> getFeedbacks() {
			return feedbacks;
		}

		public void setFeedbacks(List<ChatMsgEntity> feedbacks) {
			this.feedbacks = feedbacks;
		}

	}
	/**
	 * Gson target for one reply to a feedback, with its date and text.
	 */
	public class replyMsgEntity {
		private String replyDate;
		private String content;

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getReplyDate() {
			return replyDate;
		}

		public void setReplyDate(String replyDate) {
			this.replyDate = replyDate;
		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void back2LastActivity(View v) {
		finish();
	}

	/**
	 * Empty input does nothing; otherwise the message shows at once as a right-side row, the field
	 * is cleared, and the text is posted.
	 */
	private void send() {
		String contString = mEditTextContent.getText().toString();
		if (contString.length() > 0) {
			ItemEntity entity = new ItemEntity();
			entity.setName("我");

			entity.setDate(getDate());
			entity.setMessage(contString);
			entity.setMsgType(false);
			mDataArrays.add(entity);
			adapter.notifyDataSetChanged();

			mEditTextContent.setText("");
			FeedBack(contString);
		}

	}

	/**
	 * Builds JSON with comment, app_version taken from the package's versionName, and phone_info
	 * as model/release; for example, a device on Android 9 sends MODEL followed by "/9".
	 */
	private void FeedBack(String submit) {

		String requestUrl = "http://api.example:8080/OrderApi/feedback";

		JSONObject object = new JSONObject();
		try {
			PackageManager manager;
			PackageInfo info = null;
			manager = mContext.getPackageManager();
			info = manager.getPackageInfo(mContext.getPackageName(), 0);
			String version = String.valueOf(info.versionName);

			object.put("comment", submit).put("app_version", version)
					.put("phone_info", Build.MODEL + "/" + Build.VERSION.RELEASE);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Log.d("feed back", "content" + object);
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
				requestUrl, object, createReqSuccessListener(), errorListener);
		request.setShouldCache(true);
		HttpManager.getInstance().addToRequestQueue(request);

	}

	/**
	 * The reply is ignored because send has already shown the message.
	 */
	private Response.Listener<JSONObject> createReqSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {

			}
		};
	}

	/**
	 * Timestamp for rows sent from this device; rows from the server keep their own createTime or
	 * replyDate strings.
	 */
	private String getDate() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		return format.format(new Date());
	}
}
