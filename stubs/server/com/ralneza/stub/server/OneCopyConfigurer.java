// Not a stand-in itself: keeps the server stand-ins one per JVM under Robolectric. Robolectric loads test
// classes anew in each sandbox (one per SDK, graphics mode...), which would give each its own copy of the
// frame and its state, and a second copy could not listen on port 80. Named in
// META-INF/services/org.robolectric.config.AndroidConfigurer, this leaves the package com.ralneza.stub.server
// to the ordinary class loader, so every sandbox shares one frame.
package com.ralneza.stub.server;

import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowProviders;

public class OneCopyConfigurer extends AndroidConfigurer {
	public OneCopyConfigurer(ShadowProviders shadowProviders) {
		super(shadowProviders);
	}

	@Override
	public void configure(InstrumentationConfiguration.Builder builder, Interceptors interceptors) {
		super.configure(builder, interceptors);
		builder.doNotAcquirePackage("com.ralneza.stub.server.");
	}
}
