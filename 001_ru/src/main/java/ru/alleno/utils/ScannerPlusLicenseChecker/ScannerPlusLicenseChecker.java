/*
 * Checks a scanner license on a background thread. It requests start, end, status and error
 * message as JSON from a server picked by the task argument and turns them into a
 * LicenseResponseDTO. When the request fails or reports an unexpected error, it falls back to the
 * copy saved in SharedPreferences. checkScannerStateAndSave decides the result and writes the data
 * it used back to the cache. The boolean reaches the caller through AsyncResponse.processFinish in
 * onPostExecute, on the main thread.
 */
package ru.alleno.utils.ScannerPlusLicenseChecker;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.alleno.apnetworking.NetworkHTTPClient;
import ru.alleno.apnetworking.utils.Url;

public class ScannerPlusLicenseChecker extends AsyncTask<Integer, Void, AtomicBoolean> {

    private Context _context;
    private static final java.lang.String LICENSE_STATE = "SCANNER_PLUS_LICENSE_STATE";
    private boolean _isScannerPlusAlreadyActive;
    private AsyncResponse _delegate = null;
    private IScannerPlusLicense _apiWorker;
    private OkHttpClient _client;

    public ScannerPlusLicenseChecker(Context context, boolean isScannerPlusAlreadyActive, AsyncResponse delegate) {
        _context = context;

        _client = new NetworkHTTPClient().get(_context);

        _isScannerPlusAlreadyActive = isScannerPlusAlreadyActive;
        _apiWorker = createWorker(Url.APONLINE_URL);
        _delegate = delegate;
    }

    /**
     * The empty-body converter is registered before Gson, so Retrofit asks it first; it passes
     * non-empty bodies on to the lenient Gson converter.
     */
    private IScannerPlusLicense createWorker(java.lang.String endpointURL) {
        Gson gson = new GsonBuilder().setLenient().create();
        Retrofit retrofit = new Retrofit.Builder()
                .client(_client)
                .baseUrl(endpointURL)
                .addConverterFactory(new NullOnEmptyConverterFactory())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        return retrofit.create(IScannerPlusLicense.class);
    }

    @Override
    protected AtomicBoolean doInBackground(Integer... integers) {
        AtomicBoolean result = new AtomicBoolean(false);
        LicenseResponseDTO responseDTO;
        try {
            // The first task argument picks the base URL from Url.URLs; with no argument,
            // integers[0] throws and the catch block falls back to the cache.
            IScannerPlusLicense executor = createWorker(Url.URLs.get(integers[0]));
            Call<JsonObject> getLicenseDataRequest = executor.getLicenseData(Url.SCANNERPLUS_LICENSE_CHECK);
            // This is a synchronous call on the background thread. body() is null for an error
            // status or an empty body, so res.get then throws and the cache is used.
            JsonObject res = getLicenseDataRequest.execute().body();

            // A missing field, a JSON null or an unparsable date throws here and also leads to the
            // cache.
            responseDTO = new LicenseResponseDTO(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(res.get("Start").getAsString()),
                    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(res.get("End").getAsString()),
                    res.get("Result").getAsBoolean(),
                    res.get("ErrorMessage").getAsString());

            // An empty message or "Subscription not found" keeps the server answer, so a missing
            // subscription is saved and, with Result false, yields false; any other message counts
            // as a failed check and the cached state replaces it.
            if (!responseDTO.getErrorMessage().value().isEmpty() && !responseDTO.getErrorMessage().value().equals("Subscription not found")) {
                responseDTO = getLicenseStateFromCache();
                // Nothing readable is cached, so the task reports false and saves nothing.
                if(responseDTO == null){
                    result.set(false);
                    return result;
                }
            }

            result = checkScannerStateAndSave(responseDTO);
        } catch (Exception e) {
            // Cached data is checked against the current time again, so a license cached as active
            // turns false once its end date passes.
            responseDTO = getLicenseStateFromCache();
            if(responseDTO == null) {
                result.set(false);
            } else {
                result = checkScannerStateAndSave(responseDTO);
            }
        }

        return result;
    }

    /**
     * Gives true only when the status is true and now is not after the end date: an end one hour
     * ahead gives true, one hour behind gives false, and a false status gives false whatever the
     * dates. The data is saved in every case, cached data included, which refreshes CHECK_DATE.
     */
    private AtomicBoolean checkScannerStateAndSave(LicenseResponseDTO responseDTO) {
        AtomicBoolean result = new AtomicBoolean(false);
        if (responseDTO.getLicenseStatus().value()) {
            if (Calendar.getInstance().getTime().after(responseDTO.getEndDate().value())) {
                result.set(false);
            } else {
                result.set(true);
            }
        } else {
            result.set(false);
        }
        saveLicenseStateInCache(responseDTO);
        return result;
    }

    private void saveLicenseStateInCache(LicenseResponseDTO responseDTO) {
        SharedPreferences sharedPref = _context.getSharedPreferences(LICENSE_STATE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Dates are written with the same pattern they are read with, and the DTO keys match the
        // literal keys in getLicenseStateFromCache, so the cache round-trips.
        editor.putString(responseDTO.getStartDate().key(), new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(responseDTO.getStartDate().value()));
        editor.putString(responseDTO.getEndDate().key(), new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(responseDTO.getEndDate().value()));
        editor.putBoolean(responseDTO.getLicenseStatus().key(), responseDTO.getLicenseStatus().value());
        editor.putString(responseDTO.getErrorMessage().key(), responseDTO.getErrorMessage().value());
        editor.putBoolean("SCANNER_STATUS", _isScannerPlusAlreadyActive);
        editor.putString("CHECK_DATE", Calendar.getInstance().getTime().toString());
        editor.apply();
    }

    @Override
    protected void onPostExecute(AtomicBoolean aBoolean) {
        _delegate.processFinish(aBoolean, _context);
    }

    /**
     * Returns null when the stored dates don't parse, which includes the case before any save,
     * where the empty default fails to parse. Only ParseException is caught.
     */
    private LicenseResponseDTO getLicenseStateFromCache() {
        SharedPreferences sharedPref = _context.getSharedPreferences(LICENSE_STATE, Context.MODE_PRIVATE);
        LicenseResponseDTO dto = null;
        try {
            dto = new LicenseResponseDTO(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(sharedPref.getString("START_DATE", "")),
                    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(sharedPref.getString("END_DATE", "")),
                    sharedPref.getBoolean("LICENSE_STATUS", false),
                    sharedPref.getString("ERROR_MESSAGE", "error"));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dto;
    }

    /**
     * Each value is paired with the preference key it is saved under, so saving needs no separate
     * key list.
     */
    private class LicenseResponseDTO {
        private KeyValuePair<java.lang.String, Date> _start;
        private KeyValuePair<java.lang.String, Date> _end;
        private KeyValuePair<java.lang.String, Boolean> _licenceStatus;
        private KeyValuePair<java.lang.String, java.lang.String> _errorMessage;

        LicenseResponseDTO(Date start, Date end, boolean licenceStatus, java.lang.String errorMessage) {
            _start = new KeyValuePair<>("START_DATE", start);
            _end = new KeyValuePair<>("END_DATE", end);
            _licenceStatus = new KeyValuePair<>("LICENSE_STATUS", licenceStatus);
            _errorMessage = new KeyValuePair<>("ERROR_MESSAGE", errorMessage);
        }

        public KeyValuePair<java.lang.String, Date> getStartDate() {
            return _start;
        }

        public KeyValuePair<java.lang.String, Date> getEndDate() {
            return _end;
        }

        public KeyValuePair<java.lang.String, Boolean> getLicenseStatus() {
            return _licenceStatus;
        }

        public KeyValuePair<java.lang.String, java.lang.String> getErrorMessage() {
            return _errorMessage;
        }

        /**
         * String is a type parameter here, not java.lang.String; every use binds it to
         * java.lang.String.
         */
        private class KeyValuePair<String, T> {
            private String key;
            private T value;

            public KeyValuePair(String key, T value) {
                this.key = key;
                this.value = value;
            }

            public String key() {
                return key;
            }

            public T value() {
                return value;
            }
        }
    }

    public interface AsyncResponse {
        void processFinish(AtomicBoolean output, Context context);
    }

    /**
     * Turns a zero-length body into null instead of a Gson parse error; an unknown length (-1)
     * still goes to the next converter.
     */
    private static class NullOnEmptyConverterFactory extends Converter.Factory {
        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            final Converter<ResponseBody, ?> delegate = retrofit.nextResponseBodyConverter(this, type, annotations);
            return new Converter<ResponseBody, Object>() {
                @Override
                public Object convert(ResponseBody body) throws IOException {
                    if (body.contentLength() == 0) return null; // if empty return null
                    return delegate.convert(body);
                }
            };
        }
    }
}
