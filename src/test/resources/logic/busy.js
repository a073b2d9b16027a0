java.lang.Thread.sleep(1500); "done"
