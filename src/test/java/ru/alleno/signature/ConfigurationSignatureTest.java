package ru.alleno.signature;

import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import android.util.Base64;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A configuration folder whose signature files are missing or wrong never passes (and never throws). */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationSignatureTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File dir;

	private void write(String name, String text) throws Exception {
		try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
	}

	@Before
	public void setUp() throws Exception {
		dir = tmp.newFolder("config");
		write("main.xml", "<CONFIGURATION ID=\"x\"/>");
	}

	private String checksums() throws Exception {
		byte[] md5 = MessageDigest.getInstance("MD5").digest("<CONFIGURATION ID=\"x\"/>".getBytes(StandardCharsets.UTF_8));
		return "main.xml\n" + Base64.encodeToString(md5, Base64.NO_WRAP) + "\n";
	}

	@Test
	public void missingOrBadSignatureFilesFail() throws Exception {
		assertFalse(ConfigurationSignature.VerifySignature(dir.getPath()));          // neither file

		write(".signature", Base64.encodeToString(new byte[128], Base64.NO_WRAP));
		assertFalse(ConfigurationSignature.VerifySignature(dir.getPath()));          // no .checksum

		write(".checksum", checksums());
		assertFalse(ConfigurationSignature.VerifySignature(dir.getPath()));          // signature not by the key

		write(".signature", "");
		assertFalse(ConfigurationSignature.VerifySignature(dir.getPath()));          // empty signature

		assertFalse(ConfigurationSignature.VerifySignature(new File(dir, "main.xml").getPath()));   // not a folder
	}
}
