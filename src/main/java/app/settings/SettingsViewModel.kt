/*
 * Builds the settings user state from the cached user info and the membership. It publishes the
 * locally known membership first, then replaces it with the first membership from the fetched
 * privileges.
 */
package app.settings

import androidx.lifecycle.LiveData
import app.privilege.PrivilegeRepository
import app.privilege.PrivilegeRepositoryImpl
import app.user.repo.UserRepositoryImpl
import app.viewmodel.BaseViewModel
import com.daldario.pribetro.privilege.model.Membership
import com.daldario.pribetro.user.UserRepo
import com.daldario.pribetro.user.model.UserInfo
import androidx.lifecycle.MutableLiveData
import app.util.update
import kotlinx.coroutines.launch

class SettingsViewModel(
    private val userRepo: UserRepo,
    private val privilegeRepo: PrivilegeRepository
) : BaseViewModel() {

    val state: LiveData<User> = MutableLiveData()

    fun refresh() {
        launch {
            // Reads the cached user under "user info". The cast throws unless the repository is a
            // UserRepositoryImpl.
            val user = (userRepo as UserRepositoryImpl).userCache.userInfoCache.get<UserInfo>("user info")

            // Publish the locally known membership first, then the fetched one.
            val membership = (privilegeRepo as PrivilegeRepositoryImpl).getMembership()
            state.update(User(user, membership))

            val privileges = privilegeRepo.fetchPrivileges()
            // If the fetch returns null or an empty list, netMembership is null. The second update
            // then clears the membership that was published first.
            val netMemberList = privileges?.memberships
            val netMembership = netMemberList?.let {
                netMemberList.firstOrNull()
            }
            state.update(User(user, netMembership))
        }
    }

    data class User(
        val userInfo: UserInfo?,
        val membership: Membership?
    )
}
