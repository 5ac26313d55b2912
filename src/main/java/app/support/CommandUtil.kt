/*
 * Runs an external program and reads its standard output line by line through a BufferedReader
 * with a 1024-character buffer. The output becomes an Int, a Long, a String, joined text or a list
 * of lines. Most methods pass the command and one args string as two separate argv entries, so no
 * shell splits or expands args. On any exception the error is logged under tag, and whatever was
 * gathered so far, or the default, is returned. isRootAvailable instead feeds a command to an su
 * process on its standard input and reports whether su exited with status 0.
 */
package app.support

import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.InputStreamReader

object CommandUtil {

    // Logger tag
    private val tag: String = CommandUtil::class.java.simpleName

    //*************************************************************
    //  Environment Functions
    //*************************************************************
    // Run a simple number command and get it's integer return
    @JvmStatic
    fun runIntCommand(command: String = "cat", args: String, defVal: Int = 0): Int {
        // Every line is parsed and the last one wins: output "12" then "34" returns 34, while no
        // output at all leaves defVal.
        var returnOutput = defVal
        var commandReader: BufferedReader? = null

        try {
            commandReader = BufferedReader(
                InputStreamReader( Runtime.getRuntime().exec(arrayOf(command, args) ).inputStream),
                1024
            )

            var outputString = commandReader.readLine()

            if (outputString != null) {
                while (outputString != null) {
                    // Characters at or below a space are stripped from both ends, so "  42\r"
                    // parses as 42. A non-numeric line throws NumberFormatException, and the catch
                    // then returns the value from the previous line, or defVal.
                    outputString = outputString.trim { it <= ' ' }
                    returnOutput = outputString.toInt()
                    outputString = commandReader.readLine()
                }
            }
        } catch (e: Exception) {
            Logger.exception(tag, "Unable to $command $args", e)
            return returnOutput
        }

        try {
            if (commandReader != null) {
                commandReader.close()
            }
        } catch (e: Exception) {
            Logger.exception(tag, "Exception while closing InputStream", e)
        }

        return returnOutput
    }

    // Run a simple long command and get it's long return
    @JvmStatic
    fun runLongCommand(command: String = "cat", args: String, defVal: Long = 0): Long {
        // Same flow as runIntCommand but with toLong, so a value beyond Int range such as
        // "5000000000" still parses.
        var returnOutput = defVal
        var commandReader: BufferedReader? = null

        try {
            commandReader = BufferedReader(
                InputStreamReader( Runtime.getRuntime().exec(arrayOf(command, args) ).inputStream),
                1024
            )

            var outputString = commandReader.readLine()

            if (outputString != null) {
                while (outputString != null) {
                    outputString = outputString.trim { it <= ' ' }
                    returnOutput = outputString.toLong()
                    outputString = commandReader.readLine()
                }
            }
        } catch (e: Exception) {
            Logger.exception(tag, "Unable to $command $args", e)
            return returnOutput
        }

        try {
            if (commandReader != null) {
                commandReader.close()
            }
        } catch (e: Exception) {
            Logger.exception(tag, "Exception while closing InputStream", e)
        }

        return returnOutput
    }

    // Run a simple text command and get it's output. Keep line breaks if wanted
    @JvmStatic
    fun runTextCommand(command: String = "cat", args: String, keepBreaks: Boolean = false): String {
        // Lines are appended untrimmed. With keepBreaks each line gets "\n", so output "a" then
        // "b" gives "a\nb\n"; without it the result is "ab".
        val returnOutput = StringBuilder()
        var commandReader: BufferedReader? = null

        try {
            commandReader = BufferedReader(
                InputStreamReader(
                    Runtime.getRuntime().exec(arrayOf(command, args)).inputStream
                ), 1024
            )

            var outputString = commandReader.readLine()

            if (outputString != null) {
                while (outputString != null) {
                    if (keepBreaks) {
                        returnOutput.append(outputString + "\n")
                    } else {
                        returnOutput.append(outputString)
                    }
                    outputString = commandReader.readLine()
                }
            }
        } catch (e: Exception) {
            Logger.exception(tag, "Unable to $command $args", e)
            // Text read before the exception is returned as it stands, not cleared.
            return returnOutput.toString()
        }

        try {
            if (commandReader != null) {
                commandReader.close()
            }
        } catch (e: Exception) {
            Logger.exception(tag, "Exception while closing InputStream", e)
        }

        return returnOutput.toString()
    }

    // Run a simple CommandList and get it's output lines
    @JvmStatic
    fun runLines(command: String = "cat", vararg args: String): ArrayList<String> {
        // Takes any number of arguments, each its own argv entry, and keeps every line unchanged.
        // The list is empty when the command prints nothing or fails to start.
        val returnOutput = ArrayList<String>()
        var commandReader: BufferedReader? = null

        try {
            // ProcessBuilder.Redirect exists on Android only from API 26. Older devices fall back
            // to Runtime.exec, where standard input and error stay as pipes instead of being
            // inherited.
            val process = if (DeviceInfo.isAtLeastOreo()) {
                val builder = ProcessBuilder(command, *args)
                // Standard output stays piped so that its lines can be read below
                builder.redirectInput(ProcessBuilder.Redirect.INHERIT)
                builder.redirectError(ProcessBuilder.Redirect.INHERIT)
                builder.start()
            } else {
                Runtime.getRuntime().exec(arrayOf(command, *args))
            }

            commandReader = BufferedReader(
                InputStreamReader(process.inputStream),
                1024
            )

            var outputString = commandReader.readLine()

            if (outputString != null) {
                while (outputString != null) {
                    returnOutput.add(outputString)
                    outputString = commandReader.readLine()
                }
            }
        } catch (e: Exception) {
            Logger.exception(tag, "Unable to $command $args", e)
            return returnOutput
        }

        try {
            if (commandReader != null) {
                commandReader.close()
            }
        } catch (e: Exception) {
            Logger.exception(tag, "Exception while closing InputStream", e)
        }

        return returnOutput
    }

    // Run a simple string command and get it's string return
    @JvmStatic
    fun runStringCommand(command: String = "cat", args: String, defVal: String = ""): String {
        // Only the first line is kept, because the loop assigns it and breaks at once. Empty
        // output leaves defVal.
        var returnOutput = defVal
        var commandReader: BufferedReader? = null

        try {
            commandReader = BufferedReader(
                InputStreamReader( Runtime.getRuntime().exec(arrayOf(command, args) ).inputStream),
                1024
            )

            var outputString = commandReader.readLine()

            if (outputString != null) {
                while (outputString != null) {
                    returnOutput = outputString
                    break
                }
            }
        } catch (e: Exception) {
            Logger.exception(tag, "Unable to $command $args", e)
            return returnOutput
        }

        try {
            if (commandReader != null) {
                commandReader.close()
            }
        } catch (e: Exception) {
            Logger.exception(tag, "Exception while closing InputStream", e)
        }

        return returnOutput
    }

    // Run the command through su; true once the su process has finished with status 0
    @JvmStatic
    fun isRootAvailable(command: String): Boolean {
        // os sits outside the first try so that both failure paths below can close su's input
        // stream.
        var os: DataOutputStream? = null
        val process: Process

        try {
            // su starts with no arguments. The command arrives through its stdin followed by
            // "exit", so the shell ends after the single command and waitFor can return.
            process = Runtime.getRuntime().exec("su")
            val stream = DataOutputStream(process.outputStream)
            stream.writeBytes(command + "\n")
            stream.writeBytes("exit\n")
            stream.flush()
            os = stream

        } catch (ex: Exception) {
            // Failing to start su or write to it, for example an IOException when no su binary can
            // be run, is reported as no root.
            Logger.debug("*** DEBUG ***", "ROOT REE" + ex.message)
            return false
        }

        try {
            // The exit status is checked below, after the stream is closed.
            process.waitFor()

        } catch (ex: Exception) {
            Logger.debug("*** DEBUG ***", "ROOT REE" + ex.message)
            try {
                os?.close()
            } catch (e: Exception) {
            }
            return false

        } catch (ex: Throwable) {
            // Errors that are not Exceptions still close the stream, but they are rethrown rather
            // than turned into false.
            try {
                os?.close()
            } catch (e: Exception) {
            }
            throw ex
        }

        try {
            os?.close()
            process.destroy()
        } catch (e: Exception) {
        }

        // waitFor has already returned, so the exit status is recorded even after destroy. Any
        // nonzero status counts as no root.
        if (process.exitValue() != 0) {
            return false
        }

        Logger.debug("*** DEBUG ***", "Root SUC ")
        return true
    }
}
