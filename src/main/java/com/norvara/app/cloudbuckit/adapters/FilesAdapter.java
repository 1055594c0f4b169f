/*
 * Binds a mixed list of cloud-service items into file rows for the explorer activity, and filters
 * those rows by name. The constructor keeps the caller's list as the full source and copies its
 * elements into a second list that the rows are read from. getView reads the activity's account
 * type on every call, casts the element at that position to that service's model type, and fills a
 * cached row holder. A per-row popup menu passes Share, Download and Delete to the activity with
 * the row position. ItemsFilter builds a matching subset from the full list, and publishResults
 * swaps it into the displayed list before refreshing the view.
 */
package com.norvara.app.cloudbuckit.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.box.androidsdk.content.models.BoxItem;
import com.dropbox.client2.DropboxAPI;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.Notebook;
import com.google.api.services.drive.model.File;
import com.googlecode.flickrjandroid.photos.Photo;
import com.googlecode.flickrjandroid.photosets.Photoset;
import com.norvara.app.cloudbuckit.ExplorerActivity;
import com.norvara.app.cloudbuckit.R;
import com.norvara.app.cloudbuckit.utilities.ImageUtils;
import com.norvara.app.cloudbuckit.utilities.Utilities;
import com.norvara.app.cloudbuckit.widgets.TextViewWithFont;
import com.norvara.app.cloudbuckit.widgets.alertbox.SweetAlertDialog;

import it.sauronsoftware.ftp4j.FTPFile;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows come from filesList, the filter reads mainFilesList, and every branch in getView and the
 * filter is chosen by comparing the account type with fixed service names.
 */
public class FilesAdapter extends BaseAdapter implements Filterable {
	
	/**
	 * Obtained from the activity in the constructor and used only to inflate new rows when no
	 * recycled view is passed in.
	 */
	private LayoutInflater inflater = null;
	/**
	 * Fixed at construction and used only by the filter, while getView reads mContext.mAccountType
	 * afresh on each call.
	 */
	private String accountType;

	/**
	 * The list that getCount and getView index. It starts as an element copy of mainFilesList and
	 * is replaced wholesale by publishResults, so after an empty-prefix filter it becomes the very
	 * same list object as mainFilesList.
	 */
	public ArrayList<Object> filesList = new ArrayList<Object>();
	/**
	 * Holds the caller's list by reference, not a copy, so changes the caller makes to that list
	 * are what the next filter pass sees.
	 */
	public ArrayList<Object> mainFilesList = new ArrayList<Object>();

	private ExplorerActivity mContext;
	
	/**
	 * The element-by-element copy keeps later filter results from replacing the caller's list,
	 * since publishResults only ever reassigns filesList.
	 */
	public FilesAdapter(ArrayList<Object> files, ExplorerActivity context) {
		this.mainFilesList = files;
		for(int i=0; i< mainFilesList.size(); i++){
			filesList.add(mainFilesList.get(i));
		}
		this.accountType = context.mAccountType;
		this.mContext = context;
        this.inflater = ( LayoutInflater )context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Counts the displayed list, so after filtering the ListView only asks for positions among the
	 * matches.
	 */
	@Override
	public int getCount() {
		return filesList.size();
	}

	/**
	 * Returns the position as an Integer, not the element, so code that needs the item must index
	 * the lists itself.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}
	
	@Override
    public long getItemId(int position) {
        return position;
    }

	
	/**
	 * A fresh ItemsFilter each time; the filter holds no state of its own and reads the adapter's
	 * fields directly.
	 */
	@Override
	public Filter getFilter() {		
		return new ItemsFilter();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Standard holder pattern: child views are looked up once per inflated row, stored in the
		// tag, and reused when the ListView recycles the row.
		ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_file_row, parent, false);

            holder.mTitle = (TextViewWithFont) convertView.findViewById(R.id.title);
            holder.date = (TextViewWithFont) convertView.findViewById(R.id.date);
            holder.size = (TextViewWithFont) convertView.findViewById(R.id.size);
            holder.fileType = (TextViewWithFont) convertView.findViewById(R.id.fileType);
            holder.arrowImg = (ImageView) convertView.findViewById(R.id.arrowImg);
            holder.folderImg = (ImageView) convertView.findViewById(R.id.folderImg);
            holder.optionsBtn = (ImageView) convertView.findViewById(R.id.optionsBtn);
						holder.photoImg = (ImageView) convertView.findViewById(R.id.photoImg);
						holder.photoName = (TextViewWithFont) convertView.findViewById(R.id.photoTitle);
						holder.photoView = (ViewGroup) convertView.findViewById(R.id.imgLayout);
						holder.mainView = (ViewGroup) convertView.findViewById(R.id.mainLayout);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }


		// Instagram rows use the photo layout; every other service resets to the text layout here,
		// which also undoes the Flickr photo override when a recycled row is rebound.
		if(mContext.mAccountType.equals("Instagram")){
			holder.photoView.setVisibility(View.VISIBLE);
			holder.mainView.setVisibility(View.GONE);
		} else {
			holder.photoView.setVisibility(View.GONE);
			holder.mainView.setVisibility(View.VISIBLE);
		}
		
		// A new menu is built on each bind, and the listeners capture this call's final position,
		// so each action targets the position the row was last bound to.
		final PopupMenu mMenu = new PopupMenu(mContext, holder.optionsBtn);
		mMenu.getMenu().add("Share");
		mMenu.getMenu().add("Download");
		mMenu.getMenu().add("Delete");

		holder.optionsBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mMenu.show();
			}
		});

		mMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				
				// Matches on the literal titles added just above, so renaming a menu label means
				// changing both places.
				if (item.getTitle().equals("Share")) {
					mContext.shareFiles(position);
				}
				if (item.getTitle().equals("Download")) {
					mContext.downloadFiles(position);
				}
				if (item.getTitle().equals("Delete")) {
					// Deletion needs a confirm in a warning dialog; Cancel only closes the dialog
					// and deletes nothing.
					new SweetAlertDialog(mContext, SweetAlertDialog.WARNING_TYPE)
							.setTitleText(mContext.getString(R.string.app_name))
							.setContentText("Are you sure you want to delete this file?")
							.setConfirmText(mContext.getString(R.string.dialog_confirm))
							.setCancelText(mContext.getString(R.string.dialog_cancel))
							.setConfirmClickListener(
									new SweetAlertDialog.OnSweetClickListener() {
										public void onClick(SweetAlertDialog dialog) {
											dialog.dismiss();


											// runOnUiThread runs the task at once when already on
											// the UI thread and otherwise queues it there.
											mContext.runOnUiThread(new Runnable() {

												@Override
												public void run() {
													mContext.deleteFiles(position);
												}
											});



										}
									}).show();
				}
				// Returning false reports the menu click as not consumed.
				return false;
			}
		});

        
        // Dropbox: folders show the arrow and hide the options button; files show their
        // upper-cased extension as the type, e.g. "report.pdf" gives "PDF" and a name without a
        // dot gives an empty label.
        if (mContext.mAccountType.equals("Dropbox")){
        	
        	DropboxAPI.Entry dropboxEntry =  (DropboxAPI.Entry) filesList.get(position);
        	holder.mTitle.setText(dropboxEntry.fileName());
        	holder.date.setText(dropboxEntry.modified);
        	// The Dropbox entry's size and modified fields are set as text as they are.
        	holder.size.setText(dropboxEntry.size);
        	
        	if (dropboxEntry.isDir) {
        		holder.fileType.setText("");
            	holder.folderImg.setImageResource(R.drawable.folder);
            	holder.arrowImg.setVisibility(View.VISIBLE);
        		holder.optionsBtn.setVisibility(View.GONE);
        	}else{
            	holder.optionsBtn.setVisibility(View.VISIBLE);
        		holder.arrowImg.setVisibility(View.GONE);
        		String filename = FilenameUtils.getExtension(dropboxEntry.fileName());
        		holder.folderImg.setImageResource(R.drawable.file);
            	holder.fileType.setText(filename.toUpperCase());
        	}
        } 

		if (mContext.mAccountType.equals("GoogleDrive")){

			File file =  (File) filesList.get(position);
			holder.mTitle.setText(file.getTitle());
			// Size starts blank and is filled only for files whose metadata has a fileSize key, so
			// folders and files without that key keep an empty size.
			holder.date.setText(file.getModifiedDate().toString());
			holder.size.setText("");

			// A Drive item counts as a folder when its MIME type contains "folder".
			if (file.getMimeType().contains("folder")) {
					holder.fileType.setText("");
					holder.folderImg.setImageResource(R.drawable.folder);
					holder.arrowImg.setVisibility(View.VISIBLE);
					holder.optionsBtn.setVisibility(View.GONE);
			}else{
					if(file.containsKey("fileSize")){
						 holder.size.setText(Utilities.getSizeString(file.getFileSize()));
					}
					holder.optionsBtn.setVisibility(View.VISIBLE);
					holder.arrowImg.setVisibility(View.GONE);
					String filename = FilenameUtils.getExtension(file.getTitle());
					holder.folderImg.setImageResource(R.drawable.file);
					holder.fileType.setText(filename.toUpperCase());
			}
		}

	    // OneDrive marks folders by the word "folder" in the item id. A JSONException stops
	    // binding partway, and the row keeps whatever text was set before it.
	    if (mContext.mAccountType.equals("OneDrive")){ 	
        	try {
    			JSONObject oneDriveObj =  (JSONObject) filesList.get(position);
    			holder.mTitle.setText(oneDriveObj.getString("name"));
    			holder.date.setText(oneDriveObj.getString("updated_time"));
    			// The size is read as an int before the folder check, so folders show a size too.
    			holder.size.setText(Utilities.getSizeString(oneDriveObj.getInt("size")));
    			
    			if (oneDriveObj.getString("id").contains("folder")) {
    				holder.fileType.setText("");
            		holder.folderImg.setImageResource(R.drawable.folder);
            		holder.arrowImg.setVisibility(View.VISIBLE);
            		holder.optionsBtn.setVisibility(View.GONE);
    			}else{
                	holder.optionsBtn.setVisibility(View.VISIBLE);
            		holder.arrowImg.setVisibility(View.GONE);
            		String filename = FilenameUtils.getExtension(oneDriveObj.getString("name"));
            		holder.folderImg.setImageResource(R.drawable.file);
                	holder.fileType.setText(filename.toUpperCase());
            	}
    			
    			
    		} catch (JSONException e) {}
        } 
	    
	    if (mContext.mAccountType.equals("Box")){
	    	BoxItem boxFile =  (BoxItem) filesList.get(position);
	    	holder.mTitle.setText(boxFile.getName());
	    	holder.size.setText("");
	    	// The created date can be null; the date text is then cleared.
	    	if (boxFile.getCreatedAt()!=null) {
	    		holder.date.setText(boxFile.getCreatedAt().toString());
	    	} else {
	    		holder.date.setText("");
	    	}
	    	// Box folders are recognised by the item type containing "folder"; the size column is
	    	// always blank for Box.
	    	if (boxFile.getType().contains("folder")) {
				holder.fileType.setText("");
        		holder.folderImg.setImageResource(R.drawable.folder);
        		holder.arrowImg.setVisibility(View.VISIBLE);
        		holder.optionsBtn.setVisibility(View.GONE);
			}else{
            	holder.optionsBtn.setVisibility(View.VISIBLE);
        		holder.arrowImg.setVisibility(View.GONE);
        		String filename = FilenameUtils.getExtension(boxFile.getName());
        		holder.folderImg.setImageResource(R.drawable.file);
            	holder.fileType.setText(filename.toUpperCase());
        	}
	    } 

	    // SugarSync: any object that has a "type" key is treated as a folder, whatever its value;
	    // this branch sets no date text.
	    if (mContext.mAccountType.equals("SugarSync")){ 	
        	try {
    			JSONObject sugarSyncObj =  (JSONObject) filesList.get(position);
    			holder.mTitle.setText(sugarSyncObj.getString("displayName"));

    			if (sugarSyncObj.has("type")) {
    				holder.fileType.setText("");
            		holder.folderImg.setImageResource(R.drawable.folder);
            		holder.arrowImg.setVisibility(View.VISIBLE);
            		holder.optionsBtn.setVisibility(View.GONE);
            		holder.size.setText("");
    			}else{
                	holder.optionsBtn.setVisibility(View.VISIBLE);
            		holder.arrowImg.setVisibility(View.GONE);
            		String filename = FilenameUtils.getExtension(sugarSyncObj.getString("displayName"));
            		holder.folderImg.setImageResource(R.drawable.file);
                	holder.fileType.setText(filename.toUpperCase());
            	}
    			
    			
    		} catch (JSONException e) {}
        } 
	    
	    if (mContext.mAccountType.equals("Copy")){ 	
        	try {
    			JSONObject copyObj =  (JSONObject) filesList.get(position);
    			// A JSON null read with getString comes back as the text "null", so this skips
    			// formatting the size when the field is null; folders blank it again below.
    			if (!copyObj.getString("size").equals("null")) {
    				holder.size.setText(Utilities.getSizeString(copyObj.getInt("size")));
    			}
    			holder.mTitle.setText(copyObj.getString("name"));
    			holder.date.setText(copyObj.getString("modified_time"));

    			// Copy folders are those whose type contains "dir", e.g. "dir" or "root dir".
    			if (copyObj.getString("type").contains("dir")){
    				holder.fileType.setText("");
            		holder.folderImg.setImageResource(R.drawable.folder);
            		holder.arrowImg.setVisibility(View.VISIBLE);
            		holder.optionsBtn.setVisibility(View.GONE);
            		holder.size.setText("");
    			}else{
                	holder.optionsBtn.setVisibility(View.VISIBLE);
            		holder.arrowImg.setVisibility(View.GONE);
            		String filename = FilenameUtils.getExtension(copyObj.getString("name"));
            		holder.folderImg.setImageResource(R.drawable.file);
                	holder.fileType.setText(filename.toUpperCase());
            	}

    		} catch (JSONException e) {}
        } 


		// Notebooks are folders, and their size column shows the guid. Notes are files.
		if (mContext.mAccountType.equals("Evernote")){
			// The element's runtime class, not a field, decides between notebook and note
			// rendering.
			if (filesList.get(position) instanceof Notebook) {

				Notebook mNoteBook = (Notebook) filesList.get(position);

				holder.fileType.setText("");
				holder.folderImg.setImageResource(R.drawable.folder);
				holder.arrowImg.setVisibility(View.VISIBLE);
				holder.optionsBtn.setVisibility(View.GONE);
				holder.size.setText("");
				holder.mTitle.setText(mNoteBook.getName());
				holder.date.setText("");
				holder.size.setText(mNoteBook.getGuid());


			} else {
				// Only the title, icon, arrow and options are set for notes, so the date, size and
				// type text are left as they were.
				holder.mTitle.setText(((Note) filesList.get(position)).getTitle());
				holder.folderImg.setImageResource(R.drawable.file);
				holder.arrowImg.setVisibility(View.GONE);
				holder.optionsBtn.setVisibility(View.VISIBLE);
			}

		}

		// FTP: folders are those whose type equals TYPE_DIRECTORY, and their size text is cleared
		// after first being set from getSize.
		if (mContext.mAccountType.equals("FTP")) {

			FTPFile file =  (FTPFile) filesList.get(position);

			holder.mTitle.setText(file.getName());
			holder.date.setText(file.getModifiedDate().toString());
			holder.size.setText(Utilities.getSizeString(file.getSize()));

			if (file.getType() == FTPFile.TYPE_DIRECTORY) {
				holder.fileType.setText("");
				holder.folderImg.setImageResource(R.drawable.folder);
				holder.arrowImg.setVisibility(View.VISIBLE);
				holder.optionsBtn.setVisibility(View.GONE);
				holder.size.setText("");
			}

			else{
				holder.optionsBtn.setVisibility(View.VISIBLE);
				holder.arrowImg.setVisibility(View.GONE);
				String filename = FilenameUtils.getExtension(file.getName());
				// Extensions longer than five characters become "FILE": "archive.backup" has the
				// six-letter extension "backup" and shows FILE, while "data.json" shows JSON.
				if(filename.length()>5){
					filename = "FILE";
				}
				holder.folderImg.setImageResource(R.drawable.file);
				holder.fileType.setText(filename.toUpperCase());
			}

		}

		// Instagram: the caption is the media id, and the thumbnail URL is read from the nested
		// images.thumbnail.url object; a missing key skips the rest of the row.
		if (mContext.mAccountType.equals("Instagram")) {
			try {
				JSONObject photo =  (JSONObject) filesList.get(position);
				holder.photoName.setText(photo.getString("id"));

				ImageUtils.setCenterInsideBitmap(photo.getJSONObject("images").getJSONObject("thumbnail").getString("url"), holder.photoImg, mContext);
			} catch (JSONException e) {}
		}

		// Flickr: photosets render as folders with their photo count in the date field, and single
		// photos use the photo layout. Any exception is swallowed, leaving the row part-bound.
		if (mContext.mAccountType.equals("Flickr")){
			try {
				if (filesList.get(position) instanceof Photoset) {
					Photoset mSet = (Photoset) filesList.get(position);

					holder.mTitle.setText(mSet.getTitle());
					holder.date.setText("Total Photos: " + mSet.getPhotoCount());
					holder.size.setText("");
					holder.fileType.setText("");
					holder.folderImg.setImageResource(R.drawable.folder);
					holder.arrowImg.setVisibility(View.VISIBLE);
					holder.optionsBtn.setVisibility(View.GONE);

				} else {
					// Overrides the visibility chosen near the top of getView, since that choice
					// shows the photo layout only for Instagram.
					holder.photoView.setVisibility(View.VISIBLE);
					holder.mainView.setVisibility(View.GONE);
					Photo mPhoto = (Photo) filesList.get(position);
					holder.photoName.setText(mPhoto.getTitle());
					ImageUtils.setCenterInsideBitmap(mPhoto.getThumbnailUrl(), holder.photoImg, mContext);
				}
			} catch (Exception e){}
		}



	    
        return convertView;
	}
	
	/**
	 * Under the Android Filter contract, performFiltering runs on a worker thread and
	 * publishResults on the UI thread, so the adapter lists change only in publishResults.
	 */
	private class ItemsFilter extends Filter {

		@SuppressLint("DefaultLocale")
		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();
			

			// A null or empty query restores the full list itself, not a copy, so filesList and
			// mainFilesList then share one object.
			if (prefix == null || prefix.length() == 0) {
	            results.values = mainFilesList;
	            results.count = mainFilesList.size();
	       
	        } else {
	            // Matching is case-insensitive containment anywhere in the name, not a prefix
	            // test: "port" matches "Report.pdf". The query is lower-cased with the default
	            // locale, hence the lint suppression.
	            String prefixString = prefix.toString().toLowerCase();
	            
	            // Each service has its own independent branch, and only the one equal to the
	            // account type fills the results.
	            if (accountType.equals("Dropbox")){
		            final List<DropboxAPI.Entry> searchedArray = new ArrayList<DropboxAPI.Entry>();
	
		            for (int i = 0; i < mainFilesList.size(); i++) {
		            	DropboxAPI.Entry entry = (DropboxAPI.Entry) mainFilesList.get(i);
		                String titleName = entry.fileName().toLowerCase();
		                if (titleName.contains(prefixString)) {
		                    searchedArray.add(entry);
		                }
		            }
		            results.values = searchedArray;
		            results.count = searchedArray.size();
	            } 
	            
	            // OneDrive and Copy objects both keep their display name under "name", so one loop
	            // serves both. A JSONException on any item abandons the whole branch.
	            if (accountType.equals("OneDrive") || accountType.equals("Copy")){
		            try {
		            	final ArrayList<Object> searchedArray = new ArrayList<Object>();
		
			            for (int i = 0; i < mainFilesList.size(); i++) {
			            	JSONObject oneDriveObj =  (JSONObject) mainFilesList.get(i);
							String titleName = oneDriveObj.getString("name").toLowerCase();
			            	if (titleName.contains(prefixString)) {
			                    searchedArray.add(oneDriveObj);
			                }
			            }
			            results.values = searchedArray;
			            results.count = searchedArray.size();
		            } catch (JSONException e) {}
	            }
	            
	            // Box items are matched on getName, the same text shown as the row title.
	            if (accountType.equals("Box")){
		            final ArrayList<BoxItem> searchedArray = new ArrayList<BoxItem>();
	
			            for (int i = 0; i < mainFilesList.size(); i++) {
			            	BoxItem boxFile = (BoxItem) mainFilesList.get(i);
							String titleName = boxFile.getName().toLowerCase();
			            	if (titleName.contains(prefixString)) {
			                    searchedArray.add(boxFile);
			                }
			            }
			            results.values = searchedArray;
			            results.count = searchedArray.size();
	            } 
	            
	            // SugarSync matches on displayName, the key used for the row title.
	            if (accountType.equals("SugarSync")){
		            try {
		            	final ArrayList<Object> searchedArray = new ArrayList<Object>();
		
			            for (int i = 0; i < mainFilesList.size(); i++) {
			            	JSONObject mObj =  (JSONObject) mainFilesList.get(i);
							String titleName = mObj.getString("displayName").toLowerCase();
			            	if (titleName.contains(prefixString)) {
			                    searchedArray.add(mObj);
			                }
			            }
			            results.values = searchedArray;
			            results.count = searchedArray.size();
		            } catch (JSONException e) {}
	            }
	            
	            // Drive files are matched on getTitle, the text the row shows.
	            if (accountType.equals("GoogleDrive")){
		            final List<File> searchedArray = new ArrayList<File>();
			
			            for (int i = 0; i < mainFilesList.size(); i++) {
			            	File file = (File) mainFilesList.get(i);
							String titleName = file.getTitle().toLowerCase();
			            	
			            	if (titleName.contains(prefixString)) {
			                    searchedArray.add(file);
			                }
			            }
			            results.values = searchedArray;
			            results.count = searchedArray.size();
	            }
	            
	            // Instagram matches on the id shown as the caption, without lower-casing it. A
	            // failure on one item skips only that item.
	            if (accountType.equals("Instagram")){
		            final List<JSONObject> searchedArray = new ArrayList<JSONObject>();
	
			            for (int i = 0; i < mainFilesList.size(); i++) {
							try {
								JSONObject photo =  (JSONObject) mainFilesList.get(i);
								String titleName = photo.getString("id");

								if (titleName.contains(prefixString)) {
									searchedArray.add(photo);
								}
							}catch (Exception e){

							}
			            }
			            results.values = searchedArray;
			            results.count = searchedArray.size();
	            } 

				// The type of the first element decides whether the whole list is treated as
				// notebooks or notes. An empty list gets an empty result so that publishResults
				// still receives a list.
				if (accountType.equals("Evernote")) {

					if (mainFilesList.size()>0) {
						if (mainFilesList.get(0) instanceof Notebook) {

							final List<Notebook> searchedArray = new ArrayList<Notebook>();

							for (int i = 0; i < mainFilesList.size(); i++) {
								Notebook obj = (Notebook) mainFilesList.get(i);
								String titleName = obj.getName().toLowerCase();

								if (titleName.contains(prefixString)) {
									searchedArray.add(obj);
								}
								// Assigned on every pass, but always with the same list object, so
								// after the loop the values and count match the final matches.
								results.values = searchedArray;
								results.count = searchedArray.size();
							}



						} else {

							final List<Note> searchedArray = new ArrayList<Note>();

							for (int i = 0; i < mainFilesList.size(); i++) {
								Note obj = (Note) mainFilesList.get(i);
								String titleName = obj.getTitle().toLowerCase();

								if (titleName.contains(prefixString)) {
									searchedArray.add(obj);
								}
								results.values = searchedArray;
								results.count = searchedArray.size();
							}



						}
					} else {
						results.values = new ArrayList<Object>();
						results.count = 0;
					}
				}

				// As with Evernote, the first element picks photosets or photos, and titles are
				// compared in lower case.
				if (accountType.equals("Flickr")) {

					if(mainFilesList.size()>0) {
						if (mainFilesList.get(0) instanceof Photoset) {

							final List<Photoset> searchedArray = new ArrayList<Photoset>();

							for (int i = 0; i < mainFilesList.size(); i++) {
								Photoset mSet = (Photoset) mainFilesList.get(i);

								if (mSet.getTitle().toLowerCase().contains(prefixString)) {
									searchedArray.add(mSet);
								}
								results.values = searchedArray;
								results.count = searchedArray.size();
							}


						} else {
							final List<Photo> searchedArray = new ArrayList<Photo>();

							for (int i = 0; i < mainFilesList.size(); i++) {
								Photo mSet = (Photo) mainFilesList.get(i);

								if (mSet.getTitle().toLowerCase().contains(prefixString)) {
									searchedArray.add(mSet);
								}
								results.values = searchedArray;
								results.count = searchedArray.size();
							}



						}
					} else {
						results.values = new ArrayList<Object>();
						results.count = 0;
					}
				}

				// FTP names are compared in lower case against the lower-cased query.
				if (accountType.equals("FTP")) {
					final List<FTPFile> searchedArray = new ArrayList<FTPFile>();

					for (int i = 0; i < mainFilesList.size(); i++) {
						FTPFile file = (FTPFile) mainFilesList.get(i);

						if (file.getName().toLowerCase().contains(prefixString)) {
							searchedArray.add(file);
						}
					}
					results.values = searchedArray;
					results.count = searchedArray.size();
				}



			}
	        return results;
		}
		/**
		 * Every branch above builds an ArrayList, so the unchecked cast holds.
		 * notifyDataSetChanged then makes the ListView call getCount and getView again on the new
		 * list.
		 */
		@Override
		protected void publishResults(CharSequence prefix, FilterResults results) {
			filesList = (ArrayList<Object>) results.values;
			notifyDataSetChanged();
		}
	
	}
	
	/**
	 * Holds the child views of both the text row layout and the photo layout, because getView
	 * switches between them on the same recycled row.
	 */
	private static class ViewHolder {
		private TextViewWithFont mTitle;
        private TextViewWithFont date;
        private TextViewWithFont size;
        private TextViewWithFont fileType;
		private TextViewWithFont photoName;
        private ImageView optionsBtn;
        private ImageView photoImg;
        private ImageView folderImg;
        private ImageView arrowImg;
		private ViewGroup photoView;
		private ViewGroup mainView;

    }
}
