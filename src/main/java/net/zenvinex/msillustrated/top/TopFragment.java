/*
 * Shows a search box and a result list; a button tap runs a keyword query through MSSQLiteHelper,
 * refills the shared searchList and binds or refreshes an MSListAdapter over it. Tapping a result
 * opens MsDetailActivity with that suit's ms_id in the "ms_id" extra. The fragment is kept as one
 * static instance, so the list and adapter fields outlive each view that onCreateView builds.
 */
package net.zenvinex.msillustrated.top;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.zenvinex.msillustrated.R;
import net.zenvinex.msillustrated.adapters.MSListAdapter;
import net.zenvinex.msillustrated.bean.MobileSuit;
import net.zenvinex.msillustrated.util.MSSQLiteHelper;
import net.zenvinex.msillustrated.wiki.MsDetailActivity;

public class TopFragment extends Fragment {

	/**
	 * Created lazily by getInstance; every later call returns this same object.
	 */
	private static TopFragment topFragment;
	private View fragmentView;
	
	private ImageButton searchButton;
	//搜索框
	private EditText searchEditText; 
	private ListView searchListView;
	
	/**
	 * Backing list the adapter holds; it is cleared and refilled in place, so an adapter built on
	 * it shows new results after notifyDataSetChanged.
	 */
	private List<MobileSuit> searchList = new ArrayList<MobileSuit>();
	
	MSListAdapter adapter;

	public static TopFragment getInstance(){
		if( topFragment == null){
			topFragment = new TopFragment(); 
		}
		return topFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragmentView = inflater.inflate(R.layout.top_fragment, container, false);
		initView(fragmentView);
		return fragmentView;
	}
	
	private void initView(View view) {
		searchButton = (ImageButton) view.findViewById(R.id.top_btn_search);
		searchEditText = (EditText) view.findViewById(R.id.top_et_search);
		searchListView = (ListView) view.findViewById(R.id.top_lv_search);
		// a new view gets a new adapter with the next search
		adapter = null;
		
		searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter's items are MobileSuit objects, so the cast holds for any row.
				MobileSuit ms =(MobileSuit) parent.getItemAtPosition(position);
				
				Intent intent = new Intent(getActivity(), MsDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("ms_id", ms.getMsId());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Whitespace-only input counts as empty and shows a prompt instead of querying.
				if(searchEditText.getText().toString().trim().equals("")){
					Toast.makeText(getActivity(), "请输入搜索词", Toast.LENGTH_SHORT).show();
				} else {
					//隐藏软键盘
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					if(imm !=null){ 
						// Uses the token from the activity's decor view, so the keyboard hides
						// whichever field had focus.
						imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
					}
					
					MSSQLiteHelper dbHelper = MSSQLiteHelper.getInstance(getActivity().getApplicationContext());
					searchList.clear();
					// ws_id is null, so selectMS matches only the keyword against its name and
					// model columns.
					searchList.addAll(dbHelper.selectMS(null, searchEditText.getText().toString()));
					
					// The first search after a new view creates and binds the adapter; later
					// searches only refresh it.
					if(adapter == null) {
						adapter = new MSListAdapter(getActivity(), searchList);
						searchListView.setAdapter(adapter);
					}else {
						adapter.notifyDataSetChanged();
					}
					
					// The list is only ever made visible here; with no results it keeps its
					// earlier visibility and a toast is shown.
					if(searchList.size() > 0) {
						searchListView.setVisibility(View.VISIBLE);
					}else {
						Toast.makeText(getActivity(), "无搜索结果", Toast.LENGTH_SHORT).show();
					}
					
				}
			}
		});
	}
	
	@Override
	public void onResume() {
		// Refreshes the rows each time the fragment resumes, once a search has created the
		// adapter.
		if(adapter != null) {
			adapter.notifyDataSetChanged();
		}
		super.onResume();
	}
}
