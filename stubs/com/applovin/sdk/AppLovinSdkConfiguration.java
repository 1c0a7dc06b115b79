// Stand-in for the AppLovin MAX SDK's configuration, handed to onSdkInitialized; the adapters read nothing from it.
package com.applovin.sdk;

/**
 * Empty, where the SDK's configuration reports values such as the country code.
 */
public class AppLovinSdkConfiguration {
}
