/*
 * Joins purchase checking, key lookup and CSharpInvoker calls into one callback type.
 */
package com.renrovan.framework.channel.global;

import com.renrovan.sdk.core.CSharpInvoker;

public interface GlobalCSharpInvoker extends PayCSharpInvoker, ConfigValueGetter, CSharpInvoker {
}
