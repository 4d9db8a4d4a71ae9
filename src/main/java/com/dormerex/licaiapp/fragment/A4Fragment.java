/*
 * Shows a pull-to-refresh news list for category 5 and opens a detail screen with type 5 when an
 * item is tapped. Requests go by HTTP POST to a news-list endpoint, with the request JSON in the
 * form field "jsonstr"; lastdownid "0" asks for the first page, and the last held item's aid asks
 * for the next one. ReqInfoTask replaces the held items, and ReqMoreInfoTask appends to them, each
 * turning every JSON entry into an item through objectToTopic. onCreateView adds the list view to
 * the shared Constant.listViews collection and onDestroyView removes it. onStart attaches the
 * refresh, paging and click listeners.
 */
package com.dormerex.licaiapp.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.dormerex.licaiapp.NewsDetailsActivity;
import com.dormerex.licaiapp.R;
import com.dormerex.licaiapp.app.Const;
import com.dormerex.licaiapp.model.Constant;
import com.dormerex.licaiapp.model.News;
import com.dormerex.licaiapp.ui.PullUpDownListViewAndViewPager;
import com.dormerex.licaiapp.utils.NetworkHandle;
import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class A4Fragment extends Fragment
{
	   /**
	    * Set in onCreateView; the listeners in onStart and both tasks need it non-null.
	    */
	   private PullUpDownListViewAndViewPager listView;
	   private View view;
	   /**
	    * Filled by both tasks through objectToTopic; clicks index into it, and paging reads its
	    * last entry's aid.
	    */
	   private List<News> list = new ArrayList<News>();
	   private ProgressBar progressBar;

	   @Override
	   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	      // Inflate the layout for this fragment
	      view = inflater.inflate(R.layout.fragment_udplistview, null);

	      listView = (PullUpDownListViewAndViewPager)view.findViewById(R.id.udListView);
	      progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
	      // Must stay paired with the remove in onDestroyView, which passes the same reference.
	      Constant.listViews.add(listView);
	      return view;
	   }

	   @Override
	   public void onDestroyView() {
	      super.onDestroyView();
	      Constant.listViews.remove(listView);
	   }

	   @Override
	   public void onStart() {
	      super.onStart();
	      listView.setOnRefreshListener(new PullUpDownListViewAndViewPager.OnRefreshListener() {
	            public void onRefresh() {
	            	// Pull-down always reloads the first page; false keeps the progress bar
	            	// hidden.
	            	new ReqInfoTask(false).execute();
	            }
	      });

	      listView.setOnPullUpRefreshListener(new PullUpDownListViewAndViewPager.OnPullUpRefreshListener() {
	          public void onPullUpRefresh() {
	        	  
	        	  // Paging needs more than 18 held items; at 18 or fewer the view is told the
	        	  // pull-up failed and no request is made.
	        	  if(list.size()>18){
	        		  new ReqMoreInfoTask().execute();
	        	  }else{
	        		  listView.onPullUpRefreshFail();
	        	  }
	          }
	      });

	      listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	            // Logs the adapter count and tapped position, which helps when checking the p-2
	            // mapping below.
	            System.out.println("count:" + listView.getCount() + " item:" + position);
	            // The first two adapter positions (header and banner) and the last are skipped.
	            // Position p reads list index p-2.
	            if(position > 1 && position < listView.getCount() - 1) {
	             	if(NetworkHandle.testNetToast(getActivity())){
	            	Intent intent=new Intent(getActivity(),NewsDetailsActivity.class);
	    			intent.putExtra("obj", list.get(position-2));
	    			// Uses the same number as the catid sent in this fragment's requests.
	    			intent.putExtra("type", 5);
	    			startActivity(intent);
	            	}
	            }
	         }
	      });
	      
	      
	   }
	   
	   /**
	    * Called once per JSON entry by both tasks; whatever it returns is appended to list as-is,
	    * including null, which is what the shown body gives for every input.
	    */
	   private News objectToTopic(JSONObject jsonObject) throws JSONException {
		   return null;
	}
	   @Override
	   public void onResume() {
	       super.onResume();
	 	   // Matched by StatService.onPause in onPause.
	 	   StatService.onResume(this);
	   }
	   @Override
	   public void onPause() {
	       super.onPause();
	       StatService.onPause(this);
	   }
	   
	   /**
	    * 刷新数据
	    *
	    */
	   private class ReqInfoTask extends AsyncTask<Void, Void, String>{
		   /**
		    * Controls only whether the progress bar is shown before the request starts.
		    */
		   private boolean isFirst;
		   
			public ReqInfoTask(boolean isFirst){
				this.isFirst=isFirst;
			}
			
		   @Override
		   protected void onPreExecute() {
			   if(isFirst){
				   progressBar.setVisibility(View.VISIBLE);
			   }
		   }
		   
		   protected String doInBackground(Void... unused) {
			   // Always the first page of catid 5, sent as the single "jsonstr" form field.
			   String jsonString
		        = "{\"catid\":\"5\",\"lastdownid\":\"0\"}";

			   List<NameValuePair> params=new ArrayList<NameValuePair>();
			   NameValuePair param1=new BasicNameValuePair("jsonstr",jsonString);
			   params.add(param1);
			   
			   String requestUrl="http://api.newsfeed.example/interface.php?action=newslist";
			   
			   return NetworkHandle.requestBypost(params, requestUrl);   
		   }
		   
		   @Override
		   protected void onPostExecute(String result) {
				// Done before parsing so the bar hides and Constant.flag resets even if the
				// response is unusable.
				progressBar.setVisibility(View.GONE);
				Constant.flag=false;
		   		System.out.println("品牌:"+result);

		   		try {
		   			// Trims the response to the span from the first '{' to the last '}'. If a
		   			// brace is missing, this throws StringIndexOutOfBoundsException, which the
		   			// catch below handles.
		   			String str = result.substring(result.indexOf("{"), result.lastIndexOf("}") + 1);
					JSONObject json=new JSONObject(str);
					JSONArray array=json.getJSONArray("list");
					int myCount = array.length();
					// The clear runs only after "list" has parsed, so a response without it leaves
					// earlier items in place.
					list.clear();
					for (int i = 0; i < myCount; i++) {
						
						JSONObject jsonObject= array.getJSONObject(i);
						// Items keep response order, so list index i matches entry i, which the
						// click mapping relies on.
						list.add(objectToTopic(jsonObject));
					}
					List<News> array_top = new ArrayList<News>();
					// Read after list is refilled; a missing "top" key throws and leaves list
					// refilled.
					JSONArray array2=json.getJSONArray("top");
					System.out.println("array:"+array2.toString());
					for(int i=0;i<array2.length();i++){
						array2.getJSONObject(i);
					}
					
					if(list==null&&list.size()<=0){
					}else{
						view.setBackgroundResource(R.color.white);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
		   		
		   		// Reached for every response, since the catch takes any Exception, so the
		   		// pull-down indicator always stops.
		   		listView.onRefreshComplete();
		   }
	   }

	  /**
	   * Appends the next page after the last held item and tells the list view whether to keep
	   * offering pull-up.
	   */
	  private class ReqMoreInfoTask extends AsyncTask<Void, Void, String>{
   
		   @Override
		   protected String doInBackground(Void... unused) {
			   String jsonString
		       = "{\"catid\":\"5\",\"lastdownid\":\""+list.get(list.size()-1).getAid()+"\"}";
		       System.out.println(jsonString);

			   List<NameValuePair> params=new ArrayList<NameValuePair>();
			   NameValuePair param1=new BasicNameValuePair("jsonstr",jsonString);
			   params.add(param1);
			   
			   String requestUrl="http://api.newsfeed.example/interface.php?action=newslist";
			   
			   return NetworkHandle.requestBypost(params, requestUrl);   
		   }
		   
		   @Override
		   protected void onPostExecute(String result) {
		   		System.out.println("result:"+result);
		   		try {
					// Parses the raw response, with no brace trimming as in the first-page task.
					JSONObject json=new JSONObject(result);
					JSONArray array=json.getJSONArray("list");
					int myCount = array.length();
					for (int i = 0; i < myCount; i++) {
						
						JSONObject jsonObject= array.getJSONObject(i);
						// Appends, so later pages follow earlier ones and the newest last item
						// sets the next lastdownid.
						list.add(objectToTopic(jsonObject));
					}
					// Fewer entries than Const.PAGE_COUNT calls onPullUpRefreshFail; a full page
					// calls onPullUpRefreshComplete.
					if(myCount<Const.PAGE_COUNT){
						listView.onPullUpRefreshFail();
					}else{
						listView.onPullUpRefreshComplete();
				    }
				} catch (JSONException e) {
					e.printStackTrace();
					// A JSON error still ends the pull-up state, through complete rather than
					// fail.
					listView.onPullUpRefreshComplete();
				}
		   }
	   }  
	  
}
