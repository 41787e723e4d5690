/*
 * Dagger module that declares no bindings.
 */
package sqip.internal.event

import dagger.Module

@Module
internal class EventModule
