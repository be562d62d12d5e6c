package com.valtaren.weeky;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.valtaren.weeky.utils.Tools;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class BackupActivity extends SherlockActivity{
	DataSource ds;
	Button loadData;
	Button saveData;
	Button clearData;
	Button removeFiles;
	File savedXml;
	File directory;
	/**
	 * Created in onStart, so onStop depends on onStart having run first.
	 */
	EasyTracker myTracker;
	Tools t;
	@Override
	 public void onStart() {
	    super.onStart();
	    myTracker = EasyTracker.getInstance(this);
	    myTracker.activityStart(this);
	    }

	  @Override
	 public void onStop() {
	    super.onStop();
	 myTracker.activityStop(this);
	    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.backup);
		loadData = (Button)findViewById(R.id.loadData);
		saveData = (Button)findViewById(R.id.saveData);
		clearData = (Button)findViewById(R.id.clearData);
		removeFiles = (Button)findViewById(R.id.removeFiles);
		ds= new DataSource(this);
		t = new Tools();
		directory = new File(Environment.getExternalStorageDirectory()+"/"+getResources().getString(R.string.app_name));
		if(!directory.exists()){
			
				try{
					directory.mkdir();
				}catch(Exception E){
					Log.d("Exception", ""+E.getMessage());
				}
			
		}
		savedXml = new File(directory+"/backup.xml");
		// With no backup on disk there is nothing to load or delete, so both buttons start
		// disabled.
		if(!savedXml.exists()){
			loadData.setEnabled(false);
			removeFiles.setEnabled(false);
		}
		
		loadData.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
				        switch (which){
				        case DialogInterface.BUTTON_POSITIVE:
				            //Yes button clicked
				        	try {
				            	
				            	// The file is read before the database is opened, so a read or
				            	// parse failure leaves the stored events unchanged.
				            	ArrayList<Elemento> al = t.readFromXml(savedXml);
				        		ds.openW();
				        		ds.fillDataBase(al);
				            	ds.close();
		        		
				            	notifyToast("Data loaded succesfully");		        		
			        		
				            	Tools t = new Tools();
							    t.actualizarWidgets(BackupActivity.this);
							    // The stored events have changed, so widgets are redrawn and the
							    // alarm chain is rebuilt from the new data.
							    t.scheduleAlarm(BackupActivity.this);
				        	}catch (Exception E) {
				        		ds.close();
				    			notifyToast("Error: "+E.getLocalizedMessage());
				    			Log.d("Exception", ""+E.getMessage());
				    			
				    		}
				        	break;				            
				        case DialogInterface.BUTTON_NEGATIVE:
				            //No button clicked
				            break;
				        }
				    }
				};
				AlertDialog.Builder builder = new AlertDialog.Builder(BackupActivity.this);
				builder.setMessage("Do you want to restore database from backup file?").setPositiveButton("Yes", dialogClickListener)
				    .setNegativeButton("No", dialogClickListener).show();
			}});
		saveData.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An existing backup is moved aside before the new one is written, which keeps
				// exactly one previous copy.
				File old = new File(directory+"/backup.old");
				if(savedXml.exists()){
					try{
						savedXml.renameTo(old);
					}catch (Exception E) {
		    			notifyToast("Error: "+E.getLocalizedMessage());
		    			Log.d("Exception", ""+E.getMessage());
		    			
		    		}
				}
				// Opening the FileOutputStream creates or truncates backup.xml, and
				// try-with-resources closes both streams however the block exits.
				try(FileOutputStream fileos = new FileOutputStream(savedXml); OutputStreamWriter osw = new OutputStreamWriter(fileos)){
					ds.openR();
					ArrayList<Elemento> todos = ds.todos();
					String cadena = t.writeXml(todos);						
					// If writeXml or write throws, the stream is closed on leaving the try and
					// the database in the catch.
					osw.write(cadena);
					ds.close();
					osw.close();
					// These buttons are enabled only after the write succeeds, because the file
					// now exists.
					loadData.setEnabled(true);
					removeFiles.setEnabled(true);
					notifyToast("Data saved succesfully");
					
				}catch (Exception E) {
					ds.close();
	    			notifyToast("Error: "+E.getLocalizedMessage());
	    			Log.d("Exception", ""+E.getMessage());
	    			
	    		}
			}
			
		});
		clearData.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
				        switch (which){
				        case DialogInterface.BUTTON_POSITIVE:
				            //Yes button clicked
				        	
				        	ds.openW();
		        			ds.clearDataBase();
			        		ds.close();
			        		notifyToast("DataBase cleared");
			        		
			        		Tools t = new Tools();
						    t.actualizarWidgets(BackupActivity.this);
						    // After clearing, rescheduling runs against an empty database, and
						    // widgets are redrawn to show no events.
						    t.scheduleAlarm(BackupActivity.this);
				            break;				            
				        case DialogInterface.BUTTON_NEGATIVE:
				            //No button clicked
				            break;
				        }
				    }
				};
				AlertDialog.Builder builder = new AlertDialog.Builder(BackupActivity.this);
				builder.setMessage("Do you want to clear database?").setPositiveButton("Yes", dialogClickListener)
				    .setNegativeButton("No", dialogClickListener).show();
			}});
		removeFiles.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try{					
					// Both buttons are disabled right after the delete call, since no backup is
					// left to load or remove.
					savedXml.delete();
					loadData.setEnabled(false);
					removeFiles.setEnabled(false);
				}catch (Exception E) {
	    			notifyToast("Error: "+E.getLocalizedMessage());
	    			Log.d("Exception", ""+E.getMessage());
	    			
	    		}
				
			}
			
		});
		
		
	}
	/**
	 * Uses the application context and a short duration.
	 */
	void notifyToast(String text){
		Context context = getApplicationContext();
		int duration = Toast.LENGTH_SHORT;
		Toast toast = Toast.makeText(context, text, duration);
		toast.show();
	}
	

}
