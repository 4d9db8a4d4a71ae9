/*
 * Shows a pull-to-refresh news list for category 8 and opens a detail screen with type 6 when an
 * item is tapped. Unlike its siblings, it attaches the refresh, paging and click listeners in
 * onCreateView, and onStart adds nothing. ReqInfoTask reloads the first page (lastdownid "0") into
 * list. ReqMoreInfoTask requests the page after the last held item's aid and appends to list. Both
 * post a JSON string as the "jsonstr" form field to a news-list endpoint and convert entries with
 * objectToTopic. The list view sits in the shared Constant.listViews collection from onCreateView
 * until onDestroyView.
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

public class A5Fragment extends Fragment
{
	   /**
	    * Created and given its listeners in onCreateView, so every view recreation gets fresh
	    * listeners.
	    */
	   private PullUpDownListViewAndViewPager listView;
	   private View view;
	   /**
	    * Backs item clicks and paging; cleared and refilled by ReqInfoTask, extended by
	    * ReqMoreInfoTask.
	    */
	   private List<News> list = new ArrayList<News>();
	   private ProgressBar progressBar;

	   @Override
	   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	      // Inflate the layout for this fragment
	      view = inflater.inflate(R.layout.fragment_udplistview, null);

	      listView = (PullUpDownListViewAndViewPager)view.findViewById(R.id.udListView);
	      // Attached before progressBar is looked up; this works because the callbacks only fire
	      // after onCreateView has returned and progressBar is set.
	      listView.setOnRefreshListener(new PullUpDownListViewAndViewPager.OnRefreshListener() {
	            public void onRefresh() {
	            	new ReqInfoTask(false).execute();
	            }
       });
	      
	      listView.setOnPullUpRefreshListener(new PullUpDownListViewAndViewPager.OnPullUpRefreshListener() {
	          public void onPullUpRefresh() {
	        	  // Paging starts only above 18 held items; otherwise onPullUpRefreshFail ends the
	        	  // gesture with no request.
	        	  if(list.size()>18){
	        		  new ReqMoreInfoTask().execute();
	        	  }else{
	        		  listView.onPullUpRefreshFail();
	        	  }
	          }
	      });
	      
	      listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	          public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	        	  // Ignores the first two positions (header and banner) and the last. Position p
	        	  // maps to list index p-2.
	        	  if(position > 1 && position < listView.getCount() - 1) {
		             	// Opens details only when testNetToast reports a connection.
		             	if(NetworkHandle.testNetToast(getActivity())){
		            	Intent intent=new Intent(getActivity(),NewsDetailsActivity.class);
		    			intent.putExtra("obj", list.get(position-2));
		    			intent.putExtra("type", 6);
		    			startActivity(intent);
		             	}
	        	  }
	          }
	      });
	      
	      
	      
	      progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
	      // Pairs with the remove in onDestroyView, which uses the same reference.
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

	   }
	   
	   /**
	    * Both tasks call it once per JSON entry and append its return value to list unchanged.
	    */
	   private News objectToTopic(JSONObject jsonObject) throws JSONException {
		   return null;
	}
	   
	   @Override
	   public void onResume() {
	       super.onResume();
	 	   // Paired with StatService.onPause below.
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
		    * Only decides whether the progress bar shows before the request.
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
			   // Requests the first page of catid 8; the result string goes to onPostExecute
			   // unchanged.
			   String jsonString
		        = "{\"catid\":\"8\",\"lastdownid\":\"0\"}";

			   List<NameValuePair> params=new ArrayList<NameValuePair>();
			   NameValuePair param1=new BasicNameValuePair("jsonstr",jsonString);
			   params.add(param1);
			   
			   String requestUrl="http://api.newsfeed.example/interface.php?action=newslist";
			   
			   return NetworkHandle.requestBypost(params, requestUrl);   
		   }
		   
		   @Override
		   protected void onPostExecute(String result) {
				// Runs ahead of parsing, so it happens even when parsing throws.
				progressBar.setVisibility(View.GONE);
				Constant.flag=false;
		   		System.out.println("图集:"+result);

		   		try {
		   			// Keeps the text between the first '{' and the last '}'. A response without
		   			// braces throws StringIndexOutOfBoundsException, which is caught here.
		   			String str = result.substring(result.indexOf("{"), result.lastIndexOf("}") + 1);
					JSONObject json=new JSONObject(str);
					JSONArray array=json.getJSONArray("list");
					int myCount = array.length();
					// Reached only after "list" is found, so a failed parse keeps the old items.
					list.clear();
					for (int i = 0; i < myCount; i++) {
						
						JSONObject jsonObject= array.getJSONObject(i);
						// Appended in response order, matching the position-to-index mapping used
						// by clicks.
						list.add(objectToTopic(jsonObject));
					}
					List<News> array_top = new ArrayList<News>();
					// A missing "top" array throws here, after list has been refilled.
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
		   		
		   		// Outside the try, so the pull-down indicator always stops, whatever the response.
		   		listView.onRefreshComplete();
		   }
	   }

	  /**
	   * Loads the next page after the last held item and appends it.
	   */
	  private class ReqMoreInfoTask extends AsyncTask<Void, Void, String>{
  
		   @Override
		   protected String doInBackground(Void... unused) {
			   // Depends on list being non-empty, which the pull-up size check ensures at launch.
			   String jsonString
		       = "{\"catid\":\"8\",\"lastdownid\":\""+list.get(list.size()-1).getAid()+"\"}";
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
					// Parses the response as-is and catches only JSONException.
					JSONObject json=new JSONObject(result);
					JSONArray array=json.getJSONArray("list");
					int myCount = array.length();
					for (int i = 0; i < myCount; i++) {
						
						JSONObject jsonObject= array.getJSONObject(i);
						// Appending keeps earlier pages, and the new last item drives the next
						// lastdownid.
						list.add(objectToTopic(jsonObject));
					}
					// A short page, below Const.PAGE_COUNT, calls onPullUpRefreshFail; a full page
					// calls onPullUpRefreshComplete.
					if(myCount<Const.PAGE_COUNT){
						listView.onPullUpRefreshFail();
					}else{
						listView.onPullUpRefreshComplete();
				    }
				} catch (JSONException e) {
					e.printStackTrace();
					// A JSON error still ends the pull-up, through complete rather than fail.
					listView.onPullUpRefreshComplete();
				}
		   }
	   }  
	  
}
