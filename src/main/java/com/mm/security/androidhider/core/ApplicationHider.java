/*
 * Hides launcher activities by calling ShellExecutor.pm and recording each one as a row in the
 * SQLite table "hided_activity". The same data is mirrored into an XML file on external storage.
 * Each hide, restore, open and close call follows the same order: the shell call, then the
 * database change, then an edit to the cached DOM in backupDoc through one of the *2Backup
 * helpers. syncBackup then writes that DOM to disk and clears the cache, so the next edit parses
 * the file again. The first listing imports the XML back into the database once, guarded by a
 * "loaded_backup" preference. Errors while writing the backup are only printed and never change a
 * method's return value.
 */
package com.mm.security.androidhider.core;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;
import android.util.Xml;

import com.mm.security.androidhider.ApplicationHiderDBHelper;
import com.mm.security.androidhider.domain.HideActivityDomain;
import com.mm.security.androidhider.utils.Constant;
import com.velviria.common.shell.ShellExecutor;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public class ApplicationHider {
	private Context context;
	/**
	 * These literal defaults are replaced in the constructor with paths under the external storage
	 * directory.
	 */
	public String backUpFilePath="/mnt/sdcard/apphider-backup/backup.xml";
	public String backUpPath="/mnt/sdcard/apphider-backup/";
	public static final String TAG="ApplicationHider";
	/**
	 * Parsed backup shared by the *2Backup helpers; each loads it lazily from backUpFilePath when
	 * null, and syncBackup and loadBackup2Database reset it to null.
	 */
	private Document backupDoc;
	private ApplicationHiderDBHelper dbHelper;
	private ShellExecutor shellExecutor;
	
	/**
	 * Fetched from the context on first use in hideApp and reused afterwards.
	 */
	private PackageManager packageManager;

	public ApplicationHider(Context context){
		this.context=context;
		this.shellExecutor=ShellExecutor.getInstance();
		dbHelper=new ApplicationHiderDBHelper(context, Constant.DATABASE_NAME, null, Constant.DATABASE_VERSION);
		
		backUpFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/apphider-backup/backup.xml";
		backUpPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/apphider-backup/";
	}
	
	/**
	 * Returns every row ordered by _id, whatever its status; on the first call ever it first
	 * imports the XML backup into the table.
	 */
	public List<HideActivityDomain> loadAllHidedApp(){
		SharedPreferences prefs=context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		boolean isloaded=prefs.getBoolean("loaded_backup", false);
		// loadBackup2Database sets the flag even when no file exists, so the import is tried only
		// once per preference store.
		if(!isloaded){
			loadBackup2Database();
		}
		List<HideActivityDomain> habs=new ArrayList<HideActivityDomain>();
		SQLiteDatabase db=dbHelper.getReadableDatabase();
		Cursor cursor=db.query("hided_activity", null, null, null, null, null, "_id");
		while(cursor.moveToNext()){
			int id=cursor.getInt(cursor.getColumnIndex("_id"));
			String packageName=cursor.getString(cursor.getColumnIndex("package_name"));
			String className=cursor.getString(cursor.getColumnIndex("class_name"));
			String label=cursor.getString(cursor.getColumnIndex("label"));
			int iconResource=cursor.getInt(cursor.getColumnIndex("icon_source"));
			int status=cursor.getInt(cursor.getColumnIndex("status"));
			HideActivityDomain hab=new HideActivityDomain(id, packageName, className, label, iconResource, status);
			habs.add(hab);
		}
		cursor.close();
		db.close();
		
		return habs;
	}
	
	/**
	 * Returns only rows whose status is STATUS_ENABLE, in _id order, which are the entries that
	 * openApp switched back on.
	 */
	public List<HideActivityDomain> loadAllOpeningApp(){
		List<HideActivityDomain> openingApps=new ArrayList<HideActivityDomain>();
		SQLiteDatabase db=dbHelper.getReadableDatabase();
		Cursor cursor=db.query("hided_activity", null, "status=?", new String[]{String.valueOf(Constant.STATUS_ENABLE)}, null, null, "_id");
		while(cursor.moveToNext()){
			int id=cursor.getInt(cursor.getColumnIndex("_id"));
			String packageName=cursor.getString(cursor.getColumnIndex("package_name"));
			String className=cursor.getString(cursor.getColumnIndex("class_name"));
			String label=cursor.getString(cursor.getColumnIndex("label"));
			int iconResource=cursor.getInt(cursor.getColumnIndex("icon_source"));
			int status=cursor.getInt(cursor.getColumnIndex("status"));
			HideActivityDomain hab=new HideActivityDomain(id, packageName, className, label, iconResource, status);
			openingApps.add(hab);
		}
		cursor.close();
		db.close();
		return openingApps;
	}
	
	/**
	 * Inserts or updates a row keyed by package and class name, marks it STATUS_DISABLE, and
	 * always returns true.
	 */
	public boolean hideApp(ResolveInfo resolveInfo){
		String packageName=resolveInfo.activityInfo.packageName;
		String className=resolveInfo.activityInfo.name;
		SQLiteDatabase db=dbHelper.getWritableDatabase();
		Cursor cursor=db.query("hided_activity", new String[]{"_id"}, "package_name=? and class_name=?", new String[]{packageName,className}, null, null, null);
		// Existing row: only status changes, so the label and icon saved at first insert are kept,
		// and the XML entry is edited in place rather than appended.
		if(cursor.moveToNext()){
			int id=cursor.getInt(cursor.getColumnIndex("_id"));
			ContentValues values=new ContentValues();
			values.put("status", Constant.STATUS_DISABLE);
			db.update("hided_activity", values, "_id=?", new String[]{String.valueOf(id)});
			shellExecutor.pm(false, packageName, className);
			Log.i(TAG, className+" is exist,update status disable.");			
			//update backup XML file
			try {
				// The backup entry is found by class name alone, compared ignoring case.
				Document doc=modifyAppStatus2Backup(className,Constant.STATUS_DISABLE);
				syncBackup(doc);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			if(packageManager==null){
				packageManager=context.getPackageManager();
			}
			String label=resolveInfo.activityInfo.loadLabel(packageManager).toString();
			int iconResource=resolveInfo.activityInfo.getIconResource();
			ContentValues values=new ContentValues();
			values.put("package_name", packageName);
			values.put("class_name", className);
			values.put("label", label);
			values.put("icon_source", iconResource);
			values.put("status", Constant.STATUS_DISABLE);
			// insert returns the new row id, or -1 on error; the value is only logged.
			long insertId=db.insert("hided_activity", "", values);
			Log.i(TAG, "insert one record to database id:"+insertId);
			Log.i(TAG, "hideApp package-"+packageName+" | class-"+className);
			shellExecutor.pm(false, packageName, className);
			try {
				// Appends a new hidedApp element; the XML values are trimmed, while the database
				// keeps them as loaded.
				Document doc=addApp2Backup(className, packageName, label, iconResource, Constant.STATUS_DISABLE);
				syncBackup(doc);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		cursor.close();
		db.close();
		return true;
	}
	
	/**
	 * Calls pm with true before touching the database, then deletes the row by id; returns true
	 * only when a row was deleted, whatever the shell call did.
	 */
	public boolean restoreApp(HideActivityDomain hab){
		String packageName=hab.getPackageName();
		String className=hab.getClassName();
		int id=hab.getId();
		Log.i(TAG, "retoreApp package-"+packageName+" | class-"+className);
		shellExecutor.pm(true, packageName, className);
		SQLiteDatabase db=dbHelper.getWritableDatabase();
		int affectedCount=db.delete("hided_activity", "_id=?", new String[]{String.valueOf(id)});
		Log.i(TAG, "delete "+affectedCount+" record from database");
		db.close();		
		//update backup XML file
		try {
			// Drops the first backup entry whose class name matches, ignoring case.
			Document doc=removeApp2Backup(hab.getClassName());
			syncBackup(doc);
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return affectedCount>0;
	}
	
	/**
	 * Keeps the row but sets STATUS_ENABLE, so the entry stays listed and appears in
	 * loadAllOpeningApp until closeApp or restoreApp.
	 */
	public boolean openApp(HideActivityDomain hab){
		String packageName=hab.getPackageName();
		String className=hab.getClassName();
		int id=hab.getId();
		Log.i(TAG, "openApp package-"+packageName+" | class-"+className);
		shellExecutor.pm(true, packageName, className);
		
		ContentValues values=new ContentValues();
		SQLiteDatabase db=dbHelper.getWritableDatabase();
		values.put("status", Constant.STATUS_ENABLE);
		int affectedCount=db.update("hided_activity", values, "_id=?", new String[]{String.valueOf(id)});
		Log.i(TAG, "update "+affectedCount+" record from database");
		db.close();		
		
		//update backup XML file
		try {
			Document doc=modifyAppStatus2Backup(className,Constant.STATUS_ENABLE);
			syncBackup(doc);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return affectedCount>0;
	}
	
	/**
	 * Reverse of openApp: pm with false and STATUS_DISABLE; returns true only when the update
	 * touched a row.
	 */
	public boolean closeApp(HideActivityDomain hab){
		String packageName=hab.getPackageName();
		String className=hab.getClassName();
		int id=hab.getId();
		Log.i(TAG, "closeApp package-"+packageName+" | class-"+className);
		shellExecutor.pm(false, packageName, className);
		
		ContentValues values=new ContentValues();
		SQLiteDatabase db=dbHelper.getWritableDatabase();
		values.put("status", Constant.STATUS_DISABLE);
		int affectedCount=db.update("hided_activity", values, "_id=?", new String[]{String.valueOf(id)});
		Log.i(TAG, "update "+affectedCount+" record from database");
		db.close();	
		
		//update backup XML file
		try {
			Document doc=modifyAppStatus2Backup(className,Constant.STATUS_DISABLE);
			syncBackup(doc);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return affectedCount>0;
	}
	
	/**
	 * Closes every opened entry and keeps going after a failure; returns false if any update
	 * touched no row, and true for an empty list.
	 */
	public boolean closeAllOpeningApp(){
		List<HideActivityDomain> openingApps=loadAllOpeningApp();
		boolean isClosed=true;
		for(int i=0,len=openingApps.size();i<len;i++){
			boolean flag=closeApp(openingApps.get(i));
			if(!flag){
				isClosed=false;
			}
		}
		return isClosed;
	}
	
	/**
	 * Parses the backup file and inserts each valid hidedApp element as a new row; on a parse or
	 * IO error, rows inserted before it stay in the table.
	 */
	private void loadBackup2Database(){
		Log.i(TAG, "loadBackup2Database()");
		File backupFile=new File(backUpFilePath);
		if(backupFile!=null&&backupFile.exists()&&backupFile.canRead()){
			Log.i(TAG, "the apphider backup file is exists.");
			DocumentBuilderFactory builderFactory=DocumentBuilderFactory.newInstance();
			DocumentBuilder builder;
			SQLiteDatabase db=dbHelper.getWritableDatabase();
			try {
				builder = builderFactory.newDocumentBuilder();
				backupDoc=builder.parse(backupFile);
				Element rootElement=backupDoc.getDocumentElement();
				NodeList hidedAppNodeList=rootElement.getElementsByTagName("hidedApp");
				int nodeNum=hidedAppNodeList.getLength();
				// Ids are not stored in the XML, so each element gets a fresh _id in file order.
				for(int i=0;i<nodeNum;i++){
					Element hidedAppElement=(Element) hidedAppNodeList.item(i);
					String className=hidedAppElement.getAttribute("className");
					String packageName=hidedAppElement.getAttribute("packageName");
					// Both names must pass isValidComponentName: "com.example.Main" is accepted,
					// while ".Main" or "com..Main" is skipped.
					if(!isValidComponentName(className)||!isValidComponentName(packageName)){
						Log.w(TAG, "skip backup app info with invalid name.");
						continue;
					}
					int iconSource=Integer.parseInt(hidedAppElement.getAttribute("iconSource"));
					String label=hidedAppElement.getAttribute("label");
					int status=Integer.parseInt(hidedAppElement.getAttribute("status"));
					ContentValues values=new ContentValues();
					values.put("package_name", packageName);
					values.put("class_name", className);
					values.put("label", label);
					values.put("icon_source", iconSource);
					values.put("status", status);
					long id=db.insert("hided_activity", "", values);
					Log.i(TAG, "load one backup app info:"+className);
					Log.i(TAG, "insert one record to database id:"+id);
				}
			} catch (ParserConfigurationException e1) {
				e1.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			db.close();
			// Drops the parsed document so the next backup edit reads the file again.
			backupDoc=null;
		}else{
			Log.i(TAG, "the apphider backup file is not exists.");
		}
		// Reached whether or not the file existed or parsed, which is what limits the import to
		// one attempt.
		SharedPreferences prefs=context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=prefs.edit();
		editor.putBoolean("loaded_backup", true);
		editor.commit();
		
	}
	
	/**
	 * Accepts only dot-separated Java identifiers. The limit -1 keeps trailing empty pieces:
	 * "a.b." splits to ["a","b",""] and the empty piece rejects it, whereas the default split
	 * would drop it and accept it.
	 */
	private static boolean isValidComponentName(String name){
		if(name==null||name.length()==0){
			return false;
		}
		for(String part:name.split("\\.", -1)){
			if(part.length()==0||!Character.isJavaIdentifierStart(part.charAt(0))){
				return false;
			}
			for(int i=1;i<part.length();i++){
				char c=part.charAt(i);
				// isJavaIdentifierPart also accepts identifier-ignorable control characters, so
				// these are rejected separately.
				if(!Character.isJavaIdentifierPart(c)||Character.isIdentifierIgnorable(c)){
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Rewrites the whole file from the document's hidedApp elements, copying only the five known
	 * attributes, with iconSource and status passed through Integer.parseInt.
	 */
	private void syncBackup(Document backDoc) throws IOException{
		Log.i(TAG, "syncBackup()");
		// Cleared before the write; the document passed in is still used, and the next helper call
		// re-parses the file written here.
		backupDoc=null;
		
		File path=new File(backUpPath);
		if(path!=null){
			// Creates the backup directory on first use; it does nothing when the directory
			// already exists.
			path.mkdirs();
		}
				
		XmlSerializer serializer = Xml.newSerializer();
		// FileOutputStream truncates an existing file, so the previous contents are gone once this
		// line runs.
		BufferedWriter writer=new BufferedWriter(new OutputStreamWriter(new FileOutputStream(this.backUpFilePath)));
		try {
			serializer.setOutput(writer);		
			serializer.startDocument("UTF-8", true);
			Element rootElement=backDoc.getDocumentElement();
			NodeList hidedAppNodeList=rootElement.getElementsByTagName("hidedApp");
			int nodeNum=hidedAppNodeList.getLength();		
			
			// The root is always written as hidedApps, whatever the source document's root is
			// named.
			serializer.startTag("","hidedApps");			
			for (int i = 0; i < nodeNum; i++) {
				Element hidedAppElement = (Element) hidedAppNodeList.item(i);
				String className = hidedAppElement.getAttribute("className");
				String packageName = hidedAppElement.getAttribute("packageName");
				int iconSource = Integer.parseInt(hidedAppElement.getAttribute("iconSource"));
				String label = hidedAppElement.getAttribute("label");
				int status = Integer.parseInt(hidedAppElement.getAttribute("status"));
				serializer.startTag("", hidedAppElement.getNodeName());	
				serializer.attribute("", "className", className);
				serializer.attribute("", "packageName", packageName);
				serializer.attribute("", "iconSource", String.valueOf(iconSource));
				serializer.attribute("", "label", label);
				serializer.attribute("", "status", String.valueOf(status));
				serializer.endTag("", hidedAppElement.getNodeName());
			}

		} catch (Exception e) {
			// Because the error is caught here, the closing tag and endDocument still run, so the
			// file holds the elements written before the failure.
			e.printStackTrace();
		}
		serializer.endTag("","hidedApps");
		serializer.endDocument();
		writer.close();
		System.out.println(writer.toString());
	}
	
	/**
	 * Appends one hidedApp element to the cached document. The document is loaded from the file,
	 * or created with an empty hidedApps root when the file is absent. It does not check for an
	 * existing entry; hideApp calls it only when no database row exists.
	 */
	private Document addApp2Backup(String className,String packageName,String label,int iconSource,int status)throws SAXException, IOException {
		Log.i(TAG, "addApp2Backup()");
		Element rootElement;
		if(backupDoc==null){
			File backupFile=new File(backUpFilePath);
			DocumentBuilderFactory builderFactory=DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = null;
			try {
				builder = builderFactory.newDocumentBuilder();
			} catch (ParserConfigurationException e1) {
				e1.printStackTrace();
			}	
			if(backupFile!=null&&backupFile.exists()){
				Log.i(TAG, "backup file is exists, load it.");
				// Parses the existing file so the new element is added after the entries already
				// saved.
				backupDoc=builder.parse(backupFile);
				rootElement=backupDoc.getDocumentElement();
			}else{
				Log.i(TAG, "backup file is not exists, create a new Document.");
				backupDoc=builder.newDocument();
				// New document: the root is created and attached before any hidedApp child is
				// appended to it.
				rootElement=backupDoc.createElement("hidedApps");
				backupDoc.appendChild(rootElement);
			}			
		}else{
			rootElement=backupDoc.getDocumentElement();
		}
		
		Element hidedAppElement=backupDoc.createElement("hidedApp");
		hidedAppElement.setAttribute("className", className.trim());
		hidedAppElement.setAttribute("packageName", packageName.trim());
		hidedAppElement.setAttribute("label", label.trim());
		hidedAppElement.setAttribute("iconSource", String.valueOf(iconSource));
		hidedAppElement.setAttribute("status", String.valueOf(status));
		rootElement.appendChild(hidedAppElement);
		Log.i(TAG, "append a app to backup:"+className);
		return backupDoc;
	}
	
	/**
	 * Same as addApp2Backup, but it takes its values from a HideActivityDomain and writes no log
	 * lines.
	 */
	private Document addElement2Backup(HideActivityDomain hab) throws SAXException, IOException {
		Element rootElement;
		if(backupDoc==null){
			File backupFile=new File(backUpFilePath);
			DocumentBuilderFactory builderFactory=DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = null;
			try {
				builder = builderFactory.newDocumentBuilder();
			} catch (ParserConfigurationException e1) {
				e1.printStackTrace();
			}	
			if(backupFile!=null&&backupFile.exists()){
				backupDoc=builder.parse(backupFile);
				rootElement=backupDoc.getDocumentElement();
			}else{
				backupDoc=builder.newDocument();
				rootElement=backupDoc.createElement("hidedApps");
				backupDoc.appendChild(rootElement);
			}
		}else{
			rootElement=backupDoc.getDocumentElement();
		}		
		Element hidedAppElement=backupDoc.createElement("hidedApp");
		hidedAppElement.setAttribute("className", hab.getClassName().trim());
		hidedAppElement.setAttribute("packageName", hab.getPackageName().trim());
		hidedAppElement.setAttribute("label", hab.getLabel().trim());
		hidedAppElement.setAttribute("iconSource", String.valueOf(hab.getIconResource()));
		hidedAppElement.setAttribute("status", String.valueOf(hab.getStatus()));
		rootElement.appendChild(hidedAppElement);
		return backupDoc;
	}	
	
	/**
	 * Loads the backup if needed and removes the first hidedApp whose trimmed className equals the
	 * argument, ignoring case; entries from different packages with the same class name are not
	 * told apart.
	 */
	private Document removeApp2Backup(String mClassName)throws SAXException, IOException {
		Log.i(TAG, "removeApp2Backup()");
		if(backupDoc==null){
			File backupFile=new File(backUpFilePath);
			if(backupFile!=null&&backupFile.exists()&&backupFile.canRead()){
				DocumentBuilderFactory builderFactory=DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = null;
				try {
					builder = builderFactory.newDocumentBuilder();
				} catch (ParserConfigurationException e1) {
					e1.printStackTrace();
				}
				backupDoc=builder.parse(backupFile);
				Log.i(TAG, "backup file is exists, load it.");	
			}else{
				Log.e(TAG, "backup file is not exists, backup file is error!");
			}			
		}
		Element rootElement=backupDoc.getDocumentElement();
		NodeList hidedAppNodeList=rootElement.getElementsByTagName("hidedApp");
		int nodeNum=hidedAppNodeList.getLength();
		for (int i = 0; i < nodeNum; i++) {
			Element hidedAppElement = (Element) hidedAppNodeList.item(i);
			String className = hidedAppElement.getAttribute("className");
			if(mClassName.equalsIgnoreCase(className.trim())){
				// getElementsByTagName returns a live list that shrinks on removal, so the loop
				// stops at the first match instead of walking shifted indexes.
				hidedAppElement.getParentNode().removeChild(hidedAppElement);
				Log.e(TAG, "remove a app from backup:"+mClassName);	
				break;
			}
		}
		return backupDoc;
	}	
	
	/**
	 * Sets status on the first entry whose className matches, ignoring case. When nothing matches,
	 * the document is returned unchanged and the caller still writes it back.
	 */
	private Document modifyAppStatus2Backup(String mClassName,int status)throws SAXException, IOException {
		if(backupDoc==null){
			File backupFile=new File(backUpFilePath);
			if(backupFile!=null&&backupFile.exists()&&backupFile.canRead()){
				DocumentBuilderFactory builderFactory=DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = null;
				try {
					builder = builderFactory.newDocumentBuilder();
				} catch (ParserConfigurationException e1) {
					e1.printStackTrace();
				}
				backupDoc=builder.parse(backupFile);
				Log.i(TAG, "backup file is exists, load it.");	
			}else{
				Log.e(TAG, "backup file is not exists, backup file is error!");
			}			
		}
		Element rootElement=backupDoc.getDocumentElement();
		NodeList hidedAppNodeList=rootElement.getElementsByTagName("hidedApp");
		int nodeNum=hidedAppNodeList.getLength();
		for (int i = 0; i < nodeNum; i++) {
			Element hidedAppElement = (Element) hidedAppNodeList.item(i);
			String className = hidedAppElement.getAttribute("className");
			if(mClassName.equalsIgnoreCase(className.trim())){
				// The status is stored as its decimal string, which syncBackup and
				// loadBackup2Database read back with Integer.parseInt.
				hidedAppElement.setAttribute("status", String.valueOf(status));
				Log.e(TAG, "modify a app status from backup:"+mClassName+" status:"+status);	
				break;
			}
		}
		return backupDoc;
	}	

}
