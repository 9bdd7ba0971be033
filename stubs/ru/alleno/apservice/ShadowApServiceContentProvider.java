package ru.alleno.apservice;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ru.alleno.corestub.CoreLog;

/**
 * Stand-in for the second app's native store (libapservice): saveData keeps the data and its
 * signature in the given file as they were given, getData reads them back into the container (and
 * leaves it empty when there is no file). It makes no data of its own, so it grants nothing. It lives
 * in the provider's package because the container type is package-private.
 */
@Implements(ApServiceContentProvider.class)
public class ShadowApServiceContentProvider {

	@Implementation
	protected static void saveData(byte[] data, byte[] sign, String path) {
		CoreLog.record("ApServiceContentProvider.saveData", new File(path).getName(), data.length, sign.length);
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(path))) {
			out.writeInt(data.length);
			out.write(data);
			out.writeInt(sign.length);
			out.write(sign);
		} catch (Exception e) {
			CoreLog.record("ApServiceContentProvider.saveData.error", e.toString());
		}
	}

	@Implementation
	protected static void getData(ApServiceContentProvider.DataSignContainer dataContainer, String path) {
		CoreLog.record("ApServiceContentProvider.getData", new File(path).getName());
		File file = new File(path);
		if (!file.isFile())
			return;
		try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
			byte[] data = new byte[in.readInt()];
			in.readFully(data);
			byte[] sign = new byte[in.readInt()];
			in.readFully(sign);
			set(dataContainer, "data", data);
			set(dataContainer, "sign", sign);
		} catch (Exception e) {
			CoreLog.record("ApServiceContentProvider.getData.error", e.toString());
		}
	}

	private static void set(Object o, String name, Object value) throws ReflectiveOperationException {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}
}
