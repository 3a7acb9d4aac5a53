/*
 * Implements UserRepo over a remote UserApi, a file cache and a privilege repository. Login checks
 * the email, calls the API, replaces the cached user and then refreshes privileges. Access checks
 * treat free resources as open and otherwise read cached privileges, fetching them when none are
 * cached. Pro options come from cache for two minutes before the API is asked again.
 */
package app.user.repo

import android.util.Patterns
import app.cache.resource.CacheStore
import app.privilege.PrivilegeRepository
import app.privilege.PrivilegeRepositoryImpl
import com.daldario.pribetro.privilege.model.RespPrivileges
import com.daldario.pribetro.privilege.model.resource.Resource
import com.daldario.pribetro.user.UserApi
import com.daldario.pribetro.user.UserRepo
import com.daldario.pribetro.user.model.OrderItem
import com.daldario.pribetro.user.model.ProOption
import com.daldario.pribetro.user.model.ProPrice
import com.daldario.pribetro.user.model.ReqCreateOrder
import com.daldario.pribetro.user.model.ReqGoogleLogin
import com.daldario.pribetro.user.model.RespOrder
import com.daldario.pribetro.user.model.UserInfo
import com.crashlytics.android.Crashlytics
import com.crashlytics.android.answers.Answers
import util.tracking.customEvent
import util.tracking.runTracking
import java.util.regex.Pattern

class UserRepositoryImpl(val api: UserApi, val cacheManager: CacheStore, val privilegeRepo: PrivilegeRepository) : UserRepo {
    /**
     * Lazy, so the cast inside UserCache first runs on first use.
     */
    val userCache by lazy { UserCache(cacheManager) }

    object UnlimitedMembershipCheck {
        fun isUnlimited(privileges: RespPrivileges?): Boolean {
            // Only the first membership counts; null privileges, an empty list or another usage
            // type give false.
            return privileges?.memberships?.firstOrNull()?.usageType == "unlimited"
        }
    }

    override suspend fun isResourceFree(resource: Resource): Boolean {
        if (resource.ownership == "free") {
            return true
        }

        return checkUnlimitedPrivilege()
    }


    override suspend fun loginWithGoogle(email: String, idToken: String) {
        // Rejects a malformed email before any network call, leaving cache and privileges
        // untouched.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            throw UserRepo.InvalidEmailException()
        }
        val resp = api.googleLogin(ReqGoogleLogin(idToken))
        // Clears the whole user store, not just this key, before writing the new user.
        userCache.clearUserInfo()
        userCache.userInfoCache.put("user info", UserInfo(resp.uid, resp.token, email))
        privilegeRepo.fetchPrivileges()
        runTracking {
            Crashlytics.setUserEmail(email)
            Crashlytics.setUserIdentifier(resp.uid)
            Answers.getInstance().logCustom(customEvent("google-login"))
        }
    }

    override suspend fun hasCachedUser(): Boolean {
        return userCache.userInfoCache.contains("user info")
    }


    override suspend fun getProOptions(): List<ProOption> {
        // takeIf drops a cached list older than two minutes, and a missing entry also falls
        // through; the API result then overwrites the cache.
        return (userCache.productCache.get<List<ProOption>>("pro options 20190924")
            ?.takeIf { userCache.isProOptionsFresh() })
            ?: api.getProOptions().also { userCache.productCache.put("pro options 20190924", it) }
    }

    // Replaces each #{name} placeholder in the remark with the value of the ProPrice field of that name.
    override suspend fun formatRemark(price: ProPrice): String {
        // Needs at least one non-brace character inside, so "Pay #{amount}" yields the name amount
        // and "#{}" is left as text.
        val pattern = Pattern.compile("#[{][^}]+[}]")
        val remark = price.remark?.content ?: return ""
        val matcher = pattern.matcher(remark)
        val list = mutableListOf<String>()
        while (matcher.find()) {
            list.add(matcher.group().removePrefix("#{").removeSuffix("}"))
        }
        // single throws when ProPrice declares no field with that name, so one unknown placeholder
        // fails the whole call.
        val fields = list.map { name ->
            ProPrice::class.java.declaredFields.single { it.name == name }
        }
        val values = fields.map {
            // Lets private fields be read; a null value becomes the text "null".
            it.isAccessible = true
            it.get(price).toString()
        }
        var formatted = remark
        for ((index, name) in list.withIndex()) {
            // replace swaps every occurrence, so a repeated name is done on its first pass.
            formatted = formatted.replace("#{$name}", values[index])
        }
        return formatted
    }

    override suspend fun checkUnlimitedPrivilege(): Boolean {
        // With nothing cached it fetches once and rereads the cache; still null gives false.
        return UnlimitedMembershipCheck.isUnlimited((privilegeRepo as PrivilegeRepositoryImpl).privilegeCache.privileges
            ?: privilegeRepo.fetchPrivileges().let {
                privilegeRepo.privilegeCache.privileges
            })
    }

    override suspend fun getAvailablePrice(option: ProOption): ProPrice {
        // expireAt is in seconds, so 100 becomes 100000 ms before comparing; first throws if no
        // price is enabled and unexpired.
        return option.price.first {
            it.enable && (it.expireAt == null ||
                    it.expireAt!! * 1000 > System.currentTimeMillis())
        }
    }

    override suspend fun createOrder(channel: String, productId: String): RespOrder {
        return api.createOrder(ReqCreateOrder(listOf(OrderItem(productId)), channel))
    }

    companion object {
        /**
         * Accepts 8 to 20 non-whitespace characters with at least one digit and one letter.
         */
        val PASSWORD_PATTERN = Pattern.compile(
            "^(?=.*[0-9])" + "(?=.*[a-zA-Z])" +
                    "(?=\\S+$).{8,20}$"
        )
    }
}
