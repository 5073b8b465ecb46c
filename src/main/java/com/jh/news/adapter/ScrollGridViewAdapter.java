/*
 * Feeds a grid with one cell per part of a paper, rounding the cell count up to an even number so
 * that an odd part list gets one blank trailing cell. getView inflates a fresh cell layout on each
 * call and writes the part name and the titles of at most two default news into its buttons. It
 * also attaches tags that the two inner listener classes read back on click. Tapping the name
 * opens the part's news list when Common.isNetworkAvailable reports a connection, and otherwise
 * shows a dialog on the hosting activity; tapping a title opens that news item.
 */
package com.jh.news.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.jh.net.JHIOException;
import com.jh.news.Common;
import com.jh.news.R;
import com.jh.news.activity.BaseActivity;
import com.jh.news.activity.NewsContentActivity;
import com.jh.news.activity.NewsListActivity;
import com.jh.news.model.DefaultNewsDTO;
import com.jh.news.model.ReturnPaperDTO;
import com.jh.news.model.ReturnPartDTO;
import com.jh.news.model.User;

import java.util.List;
import java.util.concurrent.RejectedExecutionException;

/**
 * Grid of the parts of a paper, each cell showing the part name and up to two
 * default news. An odd number of parts is padded with one empty cell.
 */
public class ScrollGridViewAdapter extends BaseAdapter{
	
	private User user = null;
	private Activity mcontext = null;
	/**
	 * Scratch field that each getView call overwrites with the part being bound, so it carries no
	 * state from one call to the next.
	 */
	private ReturnPartDTO column = null;	
	private List<ReturnPartDTO> columns = null;
	
   	/**
   	 * Buttons of the cell built most recently; getView reassigns all three before it uses them.
   	 */
   	private Button columnName;
   	private Button columnContent1;
   	private Button columnContent2;
   	
	private LayoutInflater inflater;//视图容器，在getView中创建View实例
	private ReturnPaperDTO mypaper;
	  
    /**
     * Every cell shares these two listeners, so they take the part or news from the clicked view's
     * tags rather than from fields.
     */
    ListenColumnName columnNameListener = new ListenColumnName();
    private OnClickListener columnNewsListener = new ListenColumnNews();
	   
	  public ScrollGridViewAdapter(Activity context, ReturnPaperDTO mypaper) {  
	        mcontext = context;
	        this.mypaper = mypaper;
	        inflater = LayoutInflater.from(context);  
	  }  
	  @Override  
	  public int getCount() {
		  
		  // All three values must be non-null, or the grid is empty; e.g. 5 parts give 6 cells and
		  // 4 parts give 4.
		  if(mypaper != null && mypaper.getReturnPartListDTO() != null && mypaper.getPartList() != null) {
			  
			  boolean isEven = (mypaper.getPartList().size()%2 == 0) ? true : false ;  
		       return (isEven) ? mypaper.getPartList().size() :mypaper.getPartList().size() + 1 ;
		       
		  }else {
			  
			  return 0;
		  }
	       	
	  }  
	  @Override  
	  public Object getItem(int position) {  
	  
		  // Indexes the part list directly, so only positions below its size have an item; the
		  // padding cell has none.
		  return mypaper.getPartList().get(position);
	  }  

	  @Override  
	  public long getItemId(int position) {  
	     
		  return position;  
	  }
	  
	  @Override  
	  public View getView(int position, View convertView, ViewGroup parent) { 
		  
		  	// convertView is not reused: each call inflates a new cell, so no text or listener
		  	// from an earlier part can carry over.
		  	View v = inflater.inflate(R.layout.defaultpaper_columns_item, null);

		  	columnName = (Button) v.findViewById(R.id.column_name);
		  	columnContent1 = (Button) v.findViewById(R.id.column_content1);
		  	columnContent2 = (Button) v.findViewById(R.id.column_content2);
	       
		  	boolean isEven = false;
		  
		  	//处理版块名称和内容 
	    	try {
	    		
	    		// Parity picks the layout: with an even count every position maps to a part, and
	    		// with an odd count the position equal to the size is the padding cell.
	    		isEven = (mypaper.getPartList().size()%2 == 0) ? true : false ; 
	            
	    		if(isEven) {
	    			
	    				column = mypaper.getPartList().get(position);
		    			//栏目名称
				        columnName.setText(column.getPartName());
				        Button[] arryg = new Button[] { columnContent1, columnContent2 };
				    	if (column.getColumNews() != null) {
				    		   // Stops at the shorter of the two buttons and the news list, so a
				    		   // part with one news leaves the second button blank and any news
				    		   // past the second is ignored.
				    		   for (int i = 0; i < arryg.length && i < column.getColumNews().size(); i++) {	
				    			   arryg[i].setText(column.getColumNews().get(i).getNewsTitle());
				    			   // Two keyed tags carry the news and the part name to
				    			   // ListenColumnNews.
				    			   arryg[i].setTag(R.id.scrollgridview_default_news, column.getColumNews().get(i));	
				    			   arryg[i].setTag(R.id.scrollgridview_part_name, column.getPartName());	
								   arryg[i].setOnClickListener(columnNewsListener);	
				    			}
				    		}
				    	
				        // The name button holds the whole part as its plain tag, which
				        // ListenColumnName casts back.
				        columnName.setTag(column);
						columnName.setOnClickListener(columnNameListener);
						
						// Odd positions get the alternate background; e.g. positions 1 and 3 do,
						// while 0 and 2 keep the layout default.
						if(position%2 == 1) {
							
							v.setBackgroundResource(R.drawable.column_bkg_even);
						}

				}else {
						    	
				  //如果是最后一个元素  
		    	  if (position == mypaper.getPartList().size()) {
		    		 
		    		   // The part count is odd here, so the padding position is odd too and gets
		    		   // the same alternate background, with a transparent name button and no text
		    		   // or listener.
		    		   v.setBackgroundResource(R.drawable.column_bkg_even);
		    		   columnName.setBackgroundColor(Color.TRANSPARENT);
		    		  
		    		  
				  }else {
					  
		    			column = mypaper.getPartList().get(position);
		    			
		    			//栏目名称
				        columnName.setText(column.getPartName());
				        Button[] arryg = new Button[] { columnContent1, columnContent2 };
				    	if (column.getColumNews() != null) {
				    		   for (int i = 0; i < arryg.length && i < column.getColumNews().size(); i++) {	
				    			   arryg[i].setText(column.getColumNews().get(i).getNewsTitle());
				    			   arryg[i].setTag(R.id.scrollgridview_default_news, column.getColumNews().get(i));	
				    			   arryg[i].setTag(R.id.scrollgridview_part_name, column.getPartName());	
								   arryg[i].setOnClickListener(columnNewsListener);	
				    			}
				    		}
				    	
				        columnName.setTag(column);
						columnName.setOnClickListener(columnNameListener);
						
						if(position%2 == 1) {
							
							v.setBackgroundResource(R.drawable.column_bkg_even);
						}
				  }
				
			}
	    	
	    } catch(NullPointerException e) {
	    	
	    	// Each caught failure is printed and the partly filled cell is still returned instead
	    	// of the call failing.
	    	e.printStackTrace(); 
	    	
	    } catch(IndexOutOfBoundsException e) {
	    	
	    	e.printStackTrace(); 
	    	
	    } catch(RejectedExecutionException e) {
	    	
	    	e.printStackTrace(); 
	    	
	    } catch (JHIOException e) {
	    	
	    	e.printStackTrace();
	    }

	    return v;  
	  }  
	  
	    /**
	     * Opens the news list for the part stored as the name button's tag.
	     */
	    class ListenColumnName implements OnClickListener {

			  public ListenColumnName() {
					
			  }

			@Override  
			public void onClick(View v) { 
				
				// Without a network the context is cast to BaseActivity, so the adapter needs a
				// BaseActivity whenever the network may be down.
				if (Common.isNetworkAvailable(mcontext)) {
					
		              NewsListActivity.startActivityWithName(mcontext, (ReturnPartDTO) v.getTag());
		            
		        } else {
		        	
		              ((BaseActivity)mcontext).showNetWorkDialog();
		        }
			}
			
				
		}
	  
	  /**
	   * Opens one news item, passing its part name; both come from the clicked button's keyed
	   * tags.
	   */
	  class ListenColumnNews implements OnClickListener {
			  private DefaultNewsDTO mColumn; 
			  private String partName;

			  public ListenColumnNews() {
					
			  }
			  
			@Override  
			public void onClick(View v) {

				NewsContentActivity.startActivityWithName(mcontext, (DefaultNewsDTO)v.getTag(R.id.scrollgridview_default_news), (String) v.getTag(R.id.scrollgridview_part_name));
		
			 }				
		}
	    
	  }
