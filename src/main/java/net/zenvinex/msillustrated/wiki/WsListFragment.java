/*
 * Shows the series of one group as a list of names read from the database when the view is
 * created; a tap opens the suit list for that series. The group key travels in the fragment
 * arguments and the series list is kept in a field. The names list is built in the same order, so
 * a row's position indexes both lists.
 */
package net.zenvinex.msillustrated.wiki;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.zenvinex.msillustrated.R;
import net.zenvinex.msillustrated.bean.WorkSeries;
import net.zenvinex.msillustrated.util.MSSQLiteHelper;

/**
 * Lists the work series of one series group; a tap opens MsListActivity for that series.
 */
public class WsListFragment extends Fragment {

	private List<WorkSeries> wsList;

	/**
	 * The key goes in the arguments rather than a constructor parameter, so it is still there when
	 * the system recreates the fragment.
	 */
	public static WsListFragment getNewInstance(String series) {
		WsListFragment fragment = new WsListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("series", series);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ws_list, container, false);
		MSSQLiteHelper dbHelper = MSSQLiteHelper.getInstance(getActivity().getApplicationContext());
		// Queried on the UI thread each time the view is built, so data changed by an update shows
		// the next time the view is created.
		wsList = dbHelper.selectWS(getArguments().getString("series"));
		List<String> names = new ArrayList<String>();
		for (WorkSeries ws : wsList) {
			names.add(ws.getWsName());
		}
		ListView wsListView = (ListView) view.findViewById(R.id.wiki_lv_ws);
		wsListView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.ws_list_item, R.id.wli_tv_wsname, names));
		wsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 跳转到机体列表
				Intent intent = new Intent(getActivity(), MsListActivity.class);
				Bundle bundle = new Bundle();
				// The position picks the series: on the first wiki page, position 1 gives ws_id 2,
				// as BrowseTest expects.
				bundle.putString("ws_id", wsList.get(position).getWsId());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		return view;
	}
}
