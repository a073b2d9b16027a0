data.r
