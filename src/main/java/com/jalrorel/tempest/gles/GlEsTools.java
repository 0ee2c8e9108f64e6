/*
 * Static helpers that all work on one Activity, which SetActivity must store before any other call
 * because every method uses it. GetVersion and GetStatus read package data, and Run shows a dialog
 * that cannot be dismissed, which opens a link and ends the process.
 */
package com.jalrorel.tempest.gles;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Process;

public class GlEsTools {

    private static Activity activity;
	
    public static void SetActivity( Activity a ) {
    	activity = a;
    }
    
    public static int GetVersion() {
    	int hash = 0;
    	PackageManager pm = activity.getPackageManager();
    	try {
    		PackageInfo pInfo = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
    		// Only the first signature is hashed, and any failure leaves the result at 0.
    		hash = pInfo.signatures[0].hashCode();
    	} catch ( Exception e ) {
    	}
    	
    	return hash;
    }
    
    public static String GetStatus() {
    	String status = "";
    	try {
    		// getInstallerPackageName can return null, so callers may get null as well as the
    		// empty default.
    		status = activity.getPackageManager().getInstallerPackageName(activity.getPackageName());
    	} catch ( Exception e ) {
    	}
    	
    	return status;
    }
    
    public static void Run( String message, final String url ) {
    	
    	AlertDialog alertDialog = new AlertDialog.Builder( activity ).create();

        alertDialog.setMessage( message );
        alertDialog.setCancelable( false );

        alertDialog.setButton( AlertDialog.BUTTON_NEUTRAL, "OK",
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                	Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( url ) );
                	activity.startActivity( intent );
            		// Killing the process right after starting the viewer means the app does not
            		// resume once the link opens.
            		Process.killProcess(Process.myPid());
                }
            } );

        alertDialog.show();
    }
}
