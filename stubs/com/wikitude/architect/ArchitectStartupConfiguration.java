// Stand-in for Wikitude's ArchitectStartupConfiguration, which can't run here because the Wikitude AR and
// image-recognition SDK is not served by any registry this build reaches. The stand-in view needs no settings.
package com.wikitude.architect;

public class ArchitectStartupConfiguration {
}
