/*
 * Fragment page that shows one Navigation entry: a title, a grid of its child elements, and
 * optional vertical side labels for the previous and next pages. newInstance packs the entry and
 * the two neighbour labels into the arguments, onCreate unpacks and trims them, and onCreateView
 * builds the views. Taps are forwarded as Messages to a Handler supplied through setHandler; with
 * no handler set, taps do nothing.
 */
package com.renmetia.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.renmetia.R;
import com.renmetia.ui.NewSmartSelectActivity;
import com.renmetia.widgets.Navigation;

public class MyAutoSelect_Fragment extends Fragment 
{
	private Navigation data;
	private String 	   str_title;
	private String     str_pre;
	private String     str_next;
	
	/**
	 * Sent as arg1 of a SELECT_FRAG message to say which side label was tapped.
	 */
	public static final int PRE_FRAG  = 10001;
	public static final int NEXT_FRAG = 10002;

	
	private Handler handler;
	
	/**
	 * Returns null when navigation is null. pre and next must not be null, because onCreate trims
	 * them without a check.
	 */
	public static MyAutoSelect_Fragment newInstance(Navigation navigation,
			String pre,
			String next)
	{
		MyAutoSelect_Fragment newFragment = null;

		if (navigation != null)
		{
			newFragment = new MyAutoSelect_Fragment();

			Bundle args = new Bundle();

			args.putString("title", navigation.getTitle());
			args.putSerializable("data", navigation);
			
			args.putString("pre", pre);
			args.putString("next", next);
			newFragment.setArguments(args);

		}
		return newFragment;
	}

	public Handler getHandler() {
		return handler;
	}
	
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		Bundle data = getArguments();

		if (data != null) 
		{
			this.data = (Navigation) data.getSerializable("data");
			str_title = this.data.getTitle().trim();
			str_next = data.getString("next").trim();
			str_pre  = data.getString("pre").trim();
			
			// Keeps only the text after the first dash, e.g. "2-Soup" becomes "Soup"; the same
			// rule is applied to the next and previous labels.
			if (str_title.contains("-"))
			{
				int start = str_title.indexOf("-")  + 1;
				str_title = str_title.substring(start,str_title.length());
			}
			
			if (str_next.contains("-"))
			{
				int start = str_next.indexOf("-")  + 1;
				str_next = str_next.substring(start,str_next.length());
			}
			
			if (str_pre.contains("-"))
			{
				int start = str_pre.indexOf("-")  + 1;
				str_pre = str_pre.substring(start,str_pre.length());
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.navigation_item, container,false);
		TextView title = (TextView) view.findViewById(R.id.id_autoselect_name);
		TextView pre = (TextView) view.findViewById(R.id.auto_left_tv);
		TextView  next = (TextView) view.findViewById(R.id.auto_right_tv);
		
		// A missing label, or one equal to "@@" after the dash stripping, makes the right-hand
		// label INVISIBLE rather than GONE, so the layout keeps its space.
		if(str_next != null)
		{
			if(!("@@").equals(str_next))
			{
				next.setVisibility(View.VISIBLE);
				StringBuffer next_sb = new StringBuffer();
				// Puts every character on its own line so the label reads vertically; "Soup"
				// becomes four lines.
				for(int i = 0;i < str_next.length();i++)
				{
					next_sb.append(str_next.charAt(i)).append("\n");
				}
				next.setText(next_sb.toString());
				next.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{
						if(handler != null)
						{
							Message msg = new Message();
							msg.what = NewSmartSelectActivity.SELECT_FRAG;
							msg.arg1 = NEXT_FRAG;
							handler.sendMessage(msg);
						}
					}
				});
				
			}else{
				next.setVisibility(View.INVISIBLE);
			}
			
		}else{
			next.setVisibility(View.INVISIBLE);
		}

		// Same rules as the next label, with PRE_FRAG as the message argument.
		if(str_pre != null)
		{
			if(!("@@").equals(str_pre))
			{
				pre.setVisibility(View.VISIBLE);
				StringBuffer pre_sb = new StringBuffer();
				for(int i = 0;i < str_pre.length();i++)
				{
					pre_sb.append(str_pre.charAt(i)).append("\n");
				}
				pre.setText(pre_sb.toString());
				pre.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{
						if(handler != null)
						{
							Message msg = new Message();
							msg.what = NewSmartSelectActivity.SELECT_FRAG;
							msg.arg1 = PRE_FRAG;
							handler.sendMessage(msg);
						}
					}
				});
			}else{
				pre.setVisibility(View.INVISIBLE);
			}
			
		}else{
			pre.setVisibility(View.INVISIBLE);
		}
		
		GridView elements = (GridView) view
				.findViewById(R.id.id_autoselect_gridview);
		title.setText(str_title);

		// The grid shows data.getChildElem() directly, and the click listener below indexes that
		// same list by position, so both stay in step.
		AutoSelectElementsAdapter adapter = new AutoSelectElementsAdapter(
				getActivity(), R.layout.lautoselect_list_item, data.getChildElem());

		elements.setAdapter(adapter);
		elements.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) 
			{
				// Sends the tapped child element as msg.obj under ADD_SELECT_ENTRY.
				if(handler != null)
				{
					Message msg = new Message();
					msg.what = NewSmartSelectActivity.ADD_SELECT_ENTRY;
					msg.obj = data.getChildElem().get(pos);
					handler.sendMessage(msg);
				}
			}

		});
		
		return view;
	}

}
