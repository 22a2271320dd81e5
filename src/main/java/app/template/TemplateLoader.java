/*
 * Reads the raw UI template resource once into a static string shared by all instances. The first
 * construction streams it in 1024-byte chunks; later instances find mTemplate set and skip the
 * read.
 */
package app.template;

import android.app.Service;

import com.eltara.slink.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TemplateLoader {
	public Service service;
	public static String mTemplate = null;
	public TemplateLoader(Service service) {
		this.service = service;
		if(mTemplate == null)
		{
			InputStream inputStream = service.getApplicationContext().getResources().openRawResource(R.raw.uitemplate);
			BufferedInputStream bis = new BufferedInputStream(inputStream);
			byte[] buffer = new byte[1024];
			
			ByteArrayOutputStream sb = new ByteArrayOutputStream();
			
			int readlen = 0;
			try {
				while((readlen = bis.read(buffer))>0)
				{
					sb.write(buffer, 0, readlen);
				}
				bis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The bytes are decoded with the platform default charset; after a read error,
			// whatever was read so far is kept.
			mTemplate = sb.toString();
		}
	}
	
}
