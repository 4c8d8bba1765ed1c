package com.example.keriapp.di

import com.example.keriapp.data.repository.SupabaseJobRepository
import com.example.keriapp.domain.repository.JobRepository
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@Module
@InstallIn(SingletonComponent::class)
abstract class RepositoryModule {
    @Binds
    abstract fun bindJobRepository(repository: SupabaseJobRepository): JobRepository
}
