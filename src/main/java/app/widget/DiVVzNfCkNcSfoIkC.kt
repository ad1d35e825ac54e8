package app.widget

/** A two-argument function: a suspend lambda invoked with its receiver and its continuation. */
interface DiVVzNfCkNcSfoIkC<in P1, in P2, out R> {
    fun WjQejkijt0JjBEw(receiver: P1, continuation: P2): R
}
