package app.db;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DatabaseCopier {

	public Context context;

	public SQLiteDatabase database;


	/*
     * Copies the database bundled in the assets into the app's databases directory.
     */
	public final void copyFromAssets() throws IOException {
		// The same file that the manager checks with getDatabasePath and then opens.
		File dbFile = context.getDatabasePath("ecodatabase.db");
		File dbFilePath = dbFile.getParentFile();
		
		//如果文件目录不存在，创建文件目录
		if(!dbFilePath.exists()){
			dbFilePath.mkdirs();
		}
		
		AssetManager assetManager = context.getResources().getAssets();
		InputStream in = null;
		FileOutputStream out = null;
		
		try {
			in = assetManager.open("ecodatabase.db", AssetManager.ACCESS_BUFFER);
			byte[] buffer;
			// The whole asset is read in one call, so the file holds only what available() reports
			// for this asset.
			int size = in.available();
			buffer = new byte[size];
			in.read(buffer);
			in.close();
			dbFile.createNewFile();
			out = new FileOutputStream(dbFile);
			out.write(buffer);
			out.close();
		} catch (IOException e) {
			// A failed copy is only logged; copyFromAssets still returns normally.
			e.printStackTrace();
		}finally{
			if(out != null){
				out.close();
			}
			if(in != null){
				in.close();
			}				
		}
	}
}
