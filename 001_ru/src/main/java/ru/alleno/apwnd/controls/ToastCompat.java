package ru.alleno.apwnd.controls;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Защита всплывающих сообщений от падения на Android 7.1 (API 25): окно сообщения, чей токен уже
 * недействителен, не добавляется, а пропускается.
 */
public class ToastCompat {

	/**
	 * Контекст представления сообщения toast, чей WindowManager глотает WindowManager.BadTokenException.
	 */
	public static class SafeToastContext extends ContextWrapper {

		private final Toast _toast;

		public SafeToastContext(Context base, Toast toast) {
			super(base);
			_toast = toast;
		}

		/** WindowManager, у которого addView пропускает окно с недействительным токеном. */
		private WindowManager safeWindowManager(final WindowManager base) {
			return (WindowManager) Proxy.newProxyInstance(WindowManager.class.getClassLoader(),
					new Class<?>[] { WindowManager.class }, new InvocationHandler() {
						@Override
						public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
							try {
								return method.invoke(base, args);
							} catch (InvocationTargetException e) {
								if ("addView".equals(method.getName()) && e.getCause() instanceof WindowManager.BadTokenException) {
									Log.i("SafeToastContext", "toast " + _toast + " skipped: " + e.getCause().getMessage());
									return null;
								}
								throw e.getCause();
							}
						}
					});
		}

		@Override
		public Context getApplicationContext() {
			return new ContextWrapper(getBaseContext().getApplicationContext()) {
				@Override
				public Object getSystemService(String name) {
					if (Context.WINDOW_SERVICE.equals(name))
						return safeWindowManager((WindowManager) getBaseContext().getSystemService(name));
					return super.getSystemService(name);
				}
			};
		}
	}
}
