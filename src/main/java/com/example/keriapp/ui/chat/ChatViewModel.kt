/*
 * Keeps the chat for one job in sync with Supabase. History comes from the chat_messages table
 * through Postgrest, and new rows arrive through a realtime channel filtered by the same jobId.
 * Both paths merge into one list that is deduplicated by message id and sorted by createdAt.
 * Sender names are cached from the profiles table. The current user id must be loaded first,
 * because the realtime handler and sendMessage both read it.
 */
package com.example.keriapp.ui.chat

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.keriapp.domain.model.ChatMessage
import com.example.keriapp.domain.model.Profile
import dagger.hilt.android.lifecycle.HiltViewModel
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.Order
import io.github.jan.supabase.postgrest.query.filter.FilterOperator
import io.github.jan.supabase.realtime.PostgresAction
import io.github.jan.supabase.realtime.channel
import io.github.jan.supabase.realtime.decodeRecord
import io.github.jan.supabase.realtime.postgresChangeFlow
import io.github.jan.supabase.realtime.realtime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import java.util.UUID
import javax.inject.Inject

@HiltViewModel
class ChatViewModel @Inject constructor(
    private val supabaseClient: SupabaseClient,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * checkNotNull throws IllegalStateException when the saved state has no "jobId" entry, so the
     * ViewModel fails at creation rather than querying without a job.
     */
    val jobId: String = checkNotNull(savedStateHandle["jobId"])

    private val _messages = MutableStateFlow<List<ChatMessage>>(emptyList())
    val messages: StateFlow<List<ChatMessage>> = _messages.asStateFlow()

    private val _currentUserId = MutableStateFlow<String?>(null)
    val currentUserId: StateFlow<String?> = _currentUserId.asStateFlow()

    /**
     * Maps profile id to display name; each update copies the map and assigns the copy, so
     * collectors see a new value.
     */
    private val _userNames = MutableStateFlow<Map<String, String>>(emptyMap())
    val userNames: StateFlow<Map<String, String>> = _userNames.asStateFlow()

    init {
        viewModelScope.launch {
            // currentUserOrNull gives null without a session; then sendMessage returns early and
            // the realtime check below lets every insert through.
            _currentUserId.value = supabaseClient.auth.currentUserOrNull()?.id
            
            // Fetch history first to build the base
            fetchMessages()
            
            // Now connect to the stream; history is fetched once more when it is subscribed
            subscribeToMessages()
        }
    }

    private fun subscribeToMessages() {
        // The channel topic is built from jobId, so each job has its own channel.
        val channel = supabaseClient.realtime.channel("chat_$jobId")
        // viewModelScope is already cancelled when the ViewModel is cleared, so the channel is
        // removed in a scope of its own.
        addCloseable { CoroutineScope(Dispatchers.IO).launch { supabaseClient.realtime.removeChannel(channel) } }
        
        // Only INSERT events reach this flow, so edits or deletions of existing rows never change
        // the list.
        val changeFlow = channel.postgresChangeFlow<PostgresAction.Insert>(schema = "public") {
            table = "chat_messages"
            filter("job_id", FilterOperator.EQ, jobId)
        }
        
        changeFlow.onEach { action ->
            val newMessage = action.decodeRecord<ChatMessage>()
            
            // Don't add our own optimistic message twice
            if (newMessage.senderId != _currentUserId.value) {
                // Example: the list holds a (t1) and c (t3), and b (t2) arrives, giving a, b, c.
                // If b's id is already present, distinctBy keeps the earlier copy, which is the
                // existing one.
                val updatedList = (_messages.value + newMessage).distinctBy { it.id }.sortedBy { it.createdAt }
                _messages.value = updatedList
                
                // If we don't have the name yet, fetch it
                if (!_userNames.value.containsKey(newMessage.senderId)) {
                    // This suspends inside onEach, so the next realtime event waits until the
                    // profile lookup has finished.
                    fetchUserName(newMessage.senderId)
                }
            }
        }.launchIn(viewModelScope)

        viewModelScope.launch {
            // Suspends until the channel reports that it is subscribed, so the fetch that follows
            // covers the gap.
            channel.subscribe(blockUntilSubscribed = true)
            // A message sent between the first fetch and the subscription is in neither, so fetch
            // again.
            fetchMessages()
        }
    }

    /**
     * Looks up one profile by id; when no row matches, the name map stays unchanged, and any error
     * is only printed.
     */
    private suspend fun fetchUserName(userId: String) {
        try {
            val res = supabaseClient.postgrest["profiles"]
                .select { filter { eq("id", userId) } }
                .decodeList<Profile>()
                .firstOrNull()
            
            res?.let {
                val updatedNames = _userNames.value.toMutableMap()
                updatedNames[it.id] = it.name
                _userNames.value = updatedNames
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private suspend fun fetchMessages() {
        try {
            val fetched = supabaseClient.postgrest["chat_messages"]
                .select {
                    filter { eq("job_id", jobId) }
                    // The final sortedBy reorders after the merge anyway; this order only affects
                    // which sender ids are listed first.
                    order("created_at", Order.ASCENDING)
                }
                .decodeList<ChatMessage>()
                
            // Merges history into the list, the fetched copy first, so messages that arrived by
            // realtime or were just sent stay.
            _messages.value = (fetched + _messages.value).distinctBy { it.id }.sortedBy { it.createdAt }

            // Fetch user names for senders not yet known
            val senderIds = fetched.map { it.senderId }.distinct().filter { !_userNames.value.containsKey(it) }
            // Skips the profiles query when every sender is already named; isIn fetches all
            // missing names in one request.
            if (senderIds.isNotEmpty()) {
                val profiles = supabaseClient.postgrest["profiles"]
                    .select { filter { isIn("id", senderIds) } }
                    .decodeList<Profile>()
                
                val updatedNames = _userNames.value.toMutableMap()
                profiles.forEach { updatedNames[it.id] = it.name }
                _userNames.value = updatedNames
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun sendMessage(text: String) {
        if (text.isBlank()) return
        // Without a signed-in user the message is dropped silently.
        val senderId = _currentUserId.value ?: return

        viewModelScope.launch {
            // The id is generated on the client, so later fetches that return the stored row
            // collapse into this entry through distinctBy on id.
            val newMessage = ChatMessage(
                id = UUID.randomUUID().toString(),
                jobId = jobId,
                senderId = senderId,
                content = text
            )

            // Optimistic Update
            _messages.value = _messages.value + newMessage

            // On failure the entry is removed by its id, so other messages added in the meantime
            // stay.
            try {
                supabaseClient.postgrest["chat_messages"].insert(newMessage)
            } catch (e: Exception) {
                e.printStackTrace()
                // Not delivered, so it leaves the list again.
                _messages.value = _messages.value.filterNot { it.id == newMessage.id }
            }
        }
    }
}
