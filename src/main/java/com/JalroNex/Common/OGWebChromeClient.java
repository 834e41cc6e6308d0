package com.JalroNex.Common;

import android.webkit.WebChromeClient;

public class OGWebChromeClient extends WebChromeClient {
}
