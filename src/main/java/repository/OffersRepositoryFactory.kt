/*
 * Builds an OffersRepository bound to the application context, not the caller's.
 */
package repository

import android.content.Context

class OffersRepositoryFactory(private val context: Context) {
    fun create(): OffersRepository = OffersRepository(context.applicationContext)
}
