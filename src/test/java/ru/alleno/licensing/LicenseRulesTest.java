package ru.alleno.licensing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.alleno.licensing.data.Models.ActivationResult;
import ru.alleno.licensing.data.Models.LicenseDataV2;
import ru.alleno.licensing.data.Storages.LicenseSharedPreferencesMDMWrapper;
import ru.alleno.licensing.domain.LicenseUtils;
import ru.alleno.utils.Logging.FLog;

/** The local rules the licence check rests on. */
@RunWith(RobolectricTestRunner.class)
public class LicenseRulesTest {

	private static String date(long millisFromNow) {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() + millisFromNow));
	}

	@Test
	public void serverAnswersMatchTheirResultInDeclarationOrder() {
		assertEquals(ActivationResult.UNREGISTERED_DEVICE, ActivationResult.getErrorCode("\"DeviceIsNotRegistered\""));
		// "IncorrectLicense" is declared first, so it also takes the longer words that start with it
		assertEquals(ActivationResult.INCORRECT_LICENSE, ActivationResult.getErrorCode("IncorrectLicenseActivationCode"));
		assertEquals(ActivationResult.NO_ERROR, ActivationResult.getErrorCode("{\"Counter\":3}"));
	}

	@Test
	public void expirationDateMustBeReadableAndAhead() {
		assertTrue(LicenseData.instance.checkExpirationDate("unlimit"));
		assertTrue(LicenseData.instance.checkExpirationDate(date(3600_000L)));
		assertFalse(LicenseData.instance.checkExpirationDate(date(-3600_000L)));
		assertFalse(LicenseData.instance.checkExpirationDate(""));
		assertFalse(LicenseData.instance.checkExpirationDate("31.12.2099"));
	}

	@Test
	public void storedLicenceWithUnreadableDateIsNotValid() {
		FLog.INSTANCE.init(RuntimeEnvironment.getApplication());
		LicenseSharedPreferencesMDMWrapper.init(RuntimeEnvironment.getApplication());
		LicenseSharedPreferencesMDMWrapper.setLicenseKey("0001");
		LicenseSharedPreferencesMDMWrapper.setLicenseExpirationDate("31.12.2099");
		assertFalse(LicenseDataV2.instance.checkMdmLicenseData(RuntimeEnvironment.getApplication()));

		LicenseSharedPreferencesMDMWrapper.setLicenseExpirationDate(date(-60_000L));
		assertFalse(LicenseDataV2.instance.checkMdmLicenseData(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void activationCodeGateChecksLuhnAndVerhoeffDigits() {
		assertTrue(LicenseUtils.validateLicenceActivationCode("1144024264628897"));
		assertFalse(LicenseUtils.validateLicenceActivationCode("1144034264628897"));   // one digit changed
		assertFalse(LicenseUtils.validateLicenceActivationCode("1144024264628898"));   // check digit position changed
		assertFalse(LicenseUtils.validateLicenceActivationCode("11440242646288a7"));
		assertFalse(LicenseUtils.validateLicenceActivationCode(""));
	}
}
