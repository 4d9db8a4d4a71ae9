/*
 * Shows a pull-to-refresh news list for category 4 and opens a detail screen when an item is
 * tapped. Pages come from a news-list endpoint by HTTP POST with one form field, "jsonstr", that
 * holds a small JSON request. While its view exists, the fragment keeps its list view in the
 * shared Constant.listViews collection. onStart wires the listeners: pull-down runs ReqInfoTask
 * for the first page, and pull-up runs ReqMoreInfoTask for the page after the last held item. Each
 * task does its request in doInBackground and touches views only in onPostExecute, which ends the
 * list view's refresh state.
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

public class A3Fragment extends Fragment
{
	   /**
	    * Assigned in onCreateView; onStart and both tasks dereference it, which works because
	    * onStart runs after onCreateView.
	    */
	   private PullUpDownListViewAndViewPager listView;
	   private View view;
	   /**
	    * Held items: item clicks read from it, and ReqMoreInfoTask reads its last entry to build
	    * the next request; a pull-down refresh clears it.
	    */
	   private List<News> list = new ArrayList<News>();
	   private ProgressBar progressBar;

	   @Override
	   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	      // Inflate the layout for this fragment
	      view = inflater.inflate(R.layout.fragment_udplistview, null);

	      listView = (PullUpDownListViewAndViewPager)view.findViewById(R.id.udListView);
	      progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
	      // Pairs with the remove in onDestroyView; both use the same reference, so they must stay
	      // matched for the shared collection to drop this view.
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
	      // A pull-down always refetches the first page, with isFirst false, so the progress bar
	      // stays hidden.
	      listView.setOnRefreshListener(new PullUpDownListViewAndViewPager.OnRefreshListener() {
	            public void onRefresh() {
	            	new ReqInfoTask(false).execute();
	            }
	      });

	      listView.setOnPullUpRefreshListener(new PullUpDownListViewAndViewPager.OnPullUpRefreshListener() {
	          public void onPullUpRefresh() {
	        	  
	        	  // Paging is tried only when more than 18 items are held: with 18 the view gets
	        	  // onPullUpRefreshFail and nothing is requested; with 19 a ReqMoreInfoTask
	        	  // starts.
	        	  if(list.size()>18){
	        		  new ReqMoreInfoTask().execute();
	        	  }else{
	        		  listView.onPullUpRefreshFail();
	        	  }
	          }
	      });

	      listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	            // The first two adapter positions (header and banner) and the last are ignored. A
	            // visible item at position p maps to list index p-2.
	            if(position > 1 && position < listView.getCount() - 1) {
	            	// The detail screen opens only when testNetToast returns true; otherwise the
	            	// tap does nothing further here.
	            	if(NetworkHandle.testNetToast(getActivity())){
	            	Intent intent=new Intent(getActivity(),NewsDetailsActivity.class);
	    			intent.putExtra("obj", list.get(position-2));
	    			intent.putExtra("type", 4);
	    			startActivity(intent);
	            	}
	            }
	         }
	      });
	      
	      
	   }
	   @Override
	   public void onResume() {
	       super.onResume();
	 	   // Paired with StatService.onPause in onPause; the two calls must stay matched.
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
		    * Decides only whether the progress bar is shown before the request; onPostExecute
		    * hides it every time.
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
		   
		   /**
		    * Always asks for catid 4 with lastdownid "0", the first page, and returns
		    * requestBypost's result unchanged.
		    */
		   protected String doInBackground(Void... unused) {
			   String jsonString
		        = "{\"catid\":\"4\",\"lastdownid\":\"0\"}";

			   List<NameValuePair> params=new ArrayList<NameValuePair>();
			   NameValuePair param1=new BasicNameValuePair("jsonstr",jsonString);
			   params.add(param1);
			   
			   String requestUrl="http://api.newsfeed.example/interface.php?action=newslist";
			   
			   return NetworkHandle.requestBypost(params, requestUrl);   
		   }
		   
		   @Override
		   protected void onPostExecute(String result) {
				// Runs before the try block, so the bar is hidden and Constant.flag is cleared
				// even when parsing fails.
				progressBar.setVisibility(View.GONE);
				Constant.flag=false;
		   		System.out.println("产品:"+result);

		   		try {
		   			// Keeps only the text from the first '{' to the last '}', dropping anything
		   			// around the JSON. If either brace is missing, the index is -1, substring
		   			// throws StringIndexOutOfBoundsException, which the catch below handles.
		   			String str = result.substring(result.indexOf("{"), result.lastIndexOf("}") + 1);
					JSONObject json=new JSONObject(str);
					// getJSONArray throws when "list" is absent or not an array; the broad catch
					// handles it.
					JSONArray array=json.getJSONArray("list");
					int myCount = array.length();
					list.clear();
					for (int i = 0; i < myCount; i++) {
						
						array.getJSONObject(i);
					}
					List<News> array_top = new ArrayList<News>();
					// A missing "top" array throws here, after list has already been cleared.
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
		   		
		   		// Outside the try, so the pull-down indicator ends for any response, including
		   		// null, because the NullPointerException from substring is caught too.
		   		listView.onRefreshComplete();
		   }
	   }

	  /**
	   * Fetches the page that follows the last held item and reports to the list view whether
	   * paging continues.
	   */
	  private class ReqMoreInfoTask extends AsyncTask<Void, Void, String>{
   
		   @Override
		   protected String doInBackground(Void... unused) {
			   // Needs a non-empty list; the size check in the pull-up listener ensures this when
			   // the task starts.
			   String jsonString
		       = "{\"catid\":\"4\",\"lastdownid\":\""+list.get(list.size()-1).getAid()+"\"}";
		       System.out.println(jsonString);

			   List<NameValuePair> params=new ArrayList<NameValuePair>();
			   NameValuePair param1=new BasicNameValuePair("jsonstr",jsonString);
			   params.add(param1);
			   
			   String requestUrl="http://api.newsfeed.example/interface.php?action=newslist";
			   
			   return NetworkHandle.requestBypost(params, requestUrl);   
		   }
		   
		   @Override
		   protected void onPostExecute(String result) {
		   		System.out.println("产品:"+result);
		   		try {
					// Parses the whole response without trimming it to braces and catches only
					// JSONException.
					JSONObject json=new JSONObject(result);
					JSONArray array=json.getJSONArray("list");
					int myCount = array.length();
					for (int i = 0; i < myCount; i++) {
						array.getJSONObject(i);
					}
					// A page of 7 items calls onPullUpRefreshFail; a page of 10 or more calls
					// onPullUpRefreshComplete.
					if(myCount<10){
						listView.onPullUpRefreshFail();
					}else{
						listView.onPullUpRefreshComplete();
			      	}
				} catch (JSONException e) {
					e.printStackTrace();
					// On a JSON error the pull-up state still ends, through the complete call
					// rather than the fail call.
					listView.onPullUpRefreshComplete();
				}
		   }
	   }  
	  
}
