package events

/** What happens in a prize screen session; reported to the AppsPrize backend by name, lower case. */
enum class SessionEvent {
    Opened,
}
