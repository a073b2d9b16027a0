({n: data.n, at: java.lang.System.nanoTime()})
