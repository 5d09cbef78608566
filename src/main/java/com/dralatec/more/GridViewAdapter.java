/*
 * Adapter for a grid of activity models. Each cell shows the model's title and a circular image
 * that Universal Image Loader loads from the model's image URL, and cell views are reused through
 * a ViewHolder kept in each view's tag.
 */
package com.dralatec.more;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.dralatec.itravel.R;
import com.dralatec.tools.CircleImageView;

import java.util.List;

public class GridViewAdapter extends BaseAdapter
{  
    
    private Context context;    
    private LayoutInflater layoutinflater;
    /**
     * Holds the caller's list itself, so items the caller adds appear after notifyDataSetChanged.
     */
    public List<ActivityData> activitydatas; 
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    
    public GridViewAdapter(Context context,List<ActivityData> activitylist)
    {   
        this.context=context;
        activitydatas = activitylist;
        layoutinflater=LayoutInflater.from(context);   
        imageLoader=ImageLoader.getInstance();
        // The shared ImageLoader singleton is initialised with default settings each time an
        // adapter is built.
        imageLoader.init(ImageLoaderConfiguration.createDefault(this.context));
        // The default image stands in while loading, for an empty URL and after a failure; images
        // are cached on disk but not in memory.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.default_image)
                .showImageForEmptyUri(R.drawable.default_image)
                .showImageOnFail(R.drawable.default_image)
                .cacheInMemory(false)
                .cacheOnDisc(true).build();
    }
  
    public int getCount() 
    {   
        return activitydatas.size();
    }  
   
     public Object getItem(int position) 
     {     
         return position;
     }  
   
     public long getItemId(int position) 
     {    
         return position;  
     }  
                
  
    // Inflates or reuses a grid cell and binds title and image to it
     public View getView(int position, View convertView, ViewGroup parent) 
     {        
         ViewHolder holder;
         // A null convertView means there is no recycled cell, so a new one is inflated and its
         // holder stored in the tag; otherwise the holder saved in the tag is reused.
         if(convertView == null)
         {
             convertView = layoutinflater.inflate(R.layout.more_gridview_item, null);
             holder = new ViewHolder();
             holder.maintitle = (TextView) convertView.findViewById(R.id.maintitle);
             holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
             holder.circleimage = (CircleImageView) convertView.findViewById(R.id.circleimage);
             convertView.setTag(holder);
         }
         else
         {
             holder = (ViewHolder) convertView.getTag();
         }
         holder.maintitle.setText(activitydatas.get(position).getMaintitle());
         holder.circleimage.setBorderColor(context.getResources().getColor(R.color.white));
         Log.v("activity", activitydatas.get(position).getTitleimage());
         // The loader fetches the image asynchronously and fills this position's image view with
         // the result.
         imageLoader.displayImage(activitydatas.get(position).getTitleimage(),holder.circleimage,options);
         return convertView;
       
     } 
     public final class ViewHolder
     {

         public CircleImageView circleimage;
         public TextView maintitle;
         public TextView subtitle;
     }
  }
