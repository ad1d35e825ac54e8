package common

import androidx.sqlite.db.SupportSQLiteStatement

/**
 * A compiled statement as the hand-kept DAOs bind and run it; every call goes to the wrapped
 * statement.
 */
class SqlStatement(val statement: SupportSQLiteStatement) : SupportSQLiteStatement by statement
