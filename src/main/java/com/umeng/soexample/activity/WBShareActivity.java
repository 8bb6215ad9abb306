/*
 * Declares a class that adds nothing to its inherited ap parent.
 */
package com.umeng.soexample.activity;

import com.umeng.socialize.media.ap;

public class WBShareActivity extends ap
{
}
