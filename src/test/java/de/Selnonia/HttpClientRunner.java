package de.Selnonia;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric with the app's own Apache HTTP client: android-all holds older copies of a few of its
 * classes (org.apache.http.conn.ssl.SSLSocketFactory among them), with which an https request fails.
 * Here org.apache.http is taken from the test's classpath, where httpclient comes before android-all.
 * That class is also named on its own: Robolectric shares a sandbox between configurations that
 * compare equal, and the comparison leaves out the packages.
 */
public class HttpClientRunner extends RobolectricTestRunner {

	public HttpClientRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.")
				.doNotAcquireClass("org.apache.http.conn.ssl.SSLSocketFactory").build();
	}
}
